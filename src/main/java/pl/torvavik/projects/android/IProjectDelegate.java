package pl.torvavik.projects.android;

import android.app.Activity;
import android.support.annotation.Keep;

import java.util.List;

import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.SettingsCodes;
import pl.torvavik.os.settings.app.IDeveloper;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;

@Keep
public interface IProjectDelegate {

    /**
     * initialize this project delegate
     * @return true when success isInitialized
     */
    @Keep
    boolean init();

    /**
     * check if this project delegate instance is initialized
     * @return true when is initialized {@link #init()}
     */
    @Keep
    boolean isInitialized();

    /**
     * the project type web domain name
     * @return the webDomainName string
     */
    String getProjectWebDomainName();

    /**
     * the project type web host name
     * @return the webHostName string
     */
    String getProjectWebHostName();

    /**
     * return the class of {@link ILoginRunnable}
     * @return the class of {@link ILoginRunnable}
     */
    Class<? extends ILoginRunnable> getLoginRunnableClass();

    /**
     * return the home activity class
     * @return the home activity class
     */
    Class<? extends Activity> getHomeActivityClass();

    /**
     * Return the resource identifier for overridden app name label
     *
     * @return the resource identifier for override app name
     */
    int getAppNameResId();

    /**
     * Return the resource identifier for overridden app theme resource
     *
     * @return the resource identifier for override app theme
     */
    int getDefaultAppThemeId();

    /**
     * get project type developer application configuration instance
     * @return the current developer instance of {@link IDeveloper}
     */
    @Keep
    IDeveloper getDeveloper();

    /**
     * check if theme is overridden
     * @param themeCode the theme resource code
     * @return true if a theme exists
     */
    boolean hasTheme(int themeCode);

    /**
     * return the theme for the given code
     * @param themeCode theme resource code
     * @return the theme instance
     */
    ITheme getTheme(int themeCode);

    /**
     * returns if given versionVariant is discontinued
     * @param versionVariant the given versionVariant
     * @return true - discontinued or false not
     */
    boolean isVariantDiscontinued(String versionVariant);

    /**
     * returns download link to given versionVariant in type variant type
     * @param versionVariant the given versionVariant
     * @param type the variant type {@link Classes.VariantType}
     * @return the download link
     */
    String getDownloadUrl(String versionVariant, @Classes.VariantType int type);


    /**
     * returns replaced variant download link to given versionVariant in type variant type
     * @param versionVariant the given versionVariant
     * @param type the variant type {@link Classes.VariantType}
     * @return the download link
     */
    String getReplacedVariantDownloadUrl(String versionVariant, @Classes.VariantType int type);

    /**
     * check if component is enabled
     * @param componentId the componentId
     * @return if enabled
     */
    @Keep
    boolean isComponentEnabled(@SettingsCodes.ResponseCodes int componentId);

    /**
     * returns componentId visibility state
     * @param componentId and component Id
     * @return the visibility state
     */
    @Keep
    int getComponentVisibility(@SettingsCodes.ResponseCodes int componentId);

    /**
     * @param message the message
     * @param codes the codes
     */
    String onWindowTypeCreateMessage(String message, List<Integer> codes);


    /**
     * retrieve domain name in string format
     * @param parm domain param
     * @return the domain name
     */
    @Keep
    String getDomainName(String parm);

    /**
     * retrieve host name in string format
     * @param parm host param
     * @return the host name
     */
    @Keep
    String getHostName(String parm);

    /**
     * return the mail server address set in project delegate
     * @return the mail server address
     */
    String getMailToAddress();

    /**
     * return the tos address set in project delegate
     * @return the tos address
     */
    String getTosAddress();

    /**
     * Get the app state service domain
     */
    String getAppServiceDomainName();

    /**
     * Get the app state service host name
     */
    String getAppServiceHostName();

    /**
     * Get the client service domain
     */
    String getClientServiceDomainName();

    /**
     * Get the client service host name
     */
    String getClientServiceHostName();

    /**
     * return the settings activity class
     * @return the settings activity class
     */
    Class<? extends Activity> getSettingsClass();

    /**
     * generic get for project delegate
     * @param parm the suggested string paramater or key
     * @param forClass the required type
     * @param <T> the required type
     * @return the value fetched by the delegate
     */
    @Keep
    <T> T get(String parm, Class<T> forClass);

    /**
     * return the admob application id
     * @return the admob application id
     */
    @Deprecated
    String getAdmobAppId();

    /**
     * set the admob application id
     * @param admobAppId the admob application id string
     */
    @Deprecated
    void setAdmobAppId(String admobAppId);

    /**
     * return the Facebook application id
     * @return the Facebook application id
     */
    @Deprecated
    String getFBAppId();

    /**
     * set the Facebook application id
     * @param fbAppId the new Facebook application id
     */
    @Deprecated
    void setFBAppId(String fbAppId);

    /**
     * return is admob app id apply
     * @return is admob app id apply
     */
    @Deprecated
    boolean applyAdmobAppId();

    /**
     * set if admob app id apply
     * @param applyAdmobAppId is admob app id apply
     */
    @Deprecated
    void setApplyAdmobAppId(boolean applyAdmobAppId);

    /**
     * returns package name of the e-coins service
     * @return the service package name
     */
    @Deprecated
    String getECoinsServicePkg();
}
