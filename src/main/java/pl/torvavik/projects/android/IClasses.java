package pl.torvavik.projects.android;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.List;

import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.SettingsCodes;

/**
 * the base interface of class to be implemented and provided
 * by starter/injector classes
 */
@Keep
public interface IClasses {

    /**
     * set class loader of override class
     *
     * @param newLoader the class loader of override class
     */
    @Keep
    void setClassLoader(ClassLoader newLoader);

    /**
     * get class loader of override class
     * @return the class loader of override class
     */
    @Keep
    ClassLoader getClassLoader();

    /**
     * set override project delegate for given projectName
     * @param projectName a name of project delegate {@link Classes.ProjectName}
     * @param delegate the delegate for given projectName
     */
    void setProjectDelegate(@Classes.ProjectName String projectName,IProjectDelegate delegate);

    /**
     * check if delegate exists for project
     * @param projectName a name of project delegate {@link Classes.ProjectName}
     * @return true if delegate is stored
     */
    boolean hasProjectDelegate(@Classes.ProjectName String projectName);

    /**
     * set default project delegate
     * @param delegate the default delegate to set
     */
    void setDefaultProjectDelegate(IProjectDelegate delegate);

    /**
     * check if default project delegate exists
     * @return true if exists
     */
    boolean hasProjectDefaultDelegate();

    /**
     * get current default project delegate
     * @return the default project delegate
     */
    IProjectDelegate getDefaultProjectDelegate();

    /**
     * get project delegate connected with given projectName
     * @param projectName a name of project delegate {@link Classes.ProjectName}
     * @return the project delegate
     */
    IProjectDelegate getProjectDelegate(@Classes.ProjectName String projectName);

    /**
     * returns if given versionVariant is discontinued
     * @param versionVariant the given versionVariant
     * @return true - discontinued or false not
     */
    boolean isVariantDiscontinued(String versionVariant);

    /**
     * returns download link to given versionVariant and downloadKey in type variant type
     * @param versionVariant the given versionVariant
     * @param downloadKey the additional download key
     * @param type the variant type
     * @return the download link
     */
    String getDownloadLink(String versionVariant, String downloadKey, int type);

    /**
     * returns replaced variant download link to given versionVariant and downloadKey in type variant type
     * @param versionVariant the given versionVariant
     * @param downloadKey the additional download key
     * @param type the variant type {@link Classes.VariantType}
     * @return the download link
     */
    String getReplacedVariantDownloadLink(String versionVariant, String downloadKey, @Classes.VariantType int type);

    /**
     * returns if a theme exists for the given code
     * @param themeCode the themeCode
     * @return true if a theme exists
     */
    boolean hasTheme(int themeCode);

    /**
     * return the theme for the given code
     * @param themeCode the theme code
     * @return the theme instance
     */
    ITheme getTheme(int themeCode);

    /**
     * return the app default theme id
     * @return the app default theme id
     */
    int getAppDefaultTheme();

    /**
     * check if component is enabled
     * @param componentId the componentId
     * @return if enabled
     */
    boolean isComponentEnabled(@SettingsCodes.ResponseCodes int componentId);

    /**
     * returns componentId visibility state
     * @param componentId and component Id
     * @return the visibility state
     */
    int getComponentVisibility(@SettingsCodes.ResponseCodes int componentId);

    /**
     * Builds text from the given context and settings; no null handling is specified for either
     * argument.
     */
    String getDisclaimersText(Context context, ISettings settings);

    /**
     * @param message the message
     * @param codes the codes
     */
    String onWindowTypeCreateMessage(String message, List<Integer> codes);
}
