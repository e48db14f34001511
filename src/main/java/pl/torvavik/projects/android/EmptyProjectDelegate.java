/*
 * Provides a project delegate that holds no project data. Every lookup returns null, 0 or false,
 * so Classes gets these values when this delegate is registered as the default. Only three values
 * hold state: the FB app id, the Admob app id and the apply flag. Each is kept in a field and read
 * back unchanged by its getter, and stays null or false until its setter runs.
 */
package pl.torvavik.projects.android;

import android.app.Activity;
import android.support.annotation.Keep;

import java.util.List;

import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;

/**
 * Class EmptyProjectDelegate.
 */
@Keep
public class EmptyProjectDelegate extends ProjectDelegate {
    /**
     * Written only by setAdmobAppId and read only by getAdmobAppId.
     */
    private String _appId;
    private String _fbAppId;
    /**
     * Starts false, so applyAdmobAppId answers false until setApplyAdmobAppId(true) is called.
     */
    private boolean _applyAdmobAppId;

    @Override
    protected String getReplacedVariantDownloadPlayStoreUrl(String forVersion) {
        return null;
    }

    @Override
    protected String getReplacedVariantDownloadUrl(String forVersion) {
        return null;
    }

    @Override
    protected String getDownloadPlayStoreVariantUrl(String upgradeFromVersion) {
        return null;
    }

    @Override
    protected String getDownloadAmazonStoreVariantUrl(String upgradeFromVersion) {
        return null;
    }

    @Override
    protected String getDownloadVariantUrl(String upgradeFromVersion) {
        return null;
    }

    @Override
    public int getAppNameResId() {
        return 0;
    }


    @Override
    public String getProjectWebDomainName() {
        return null;
    }

    @Override
    public String getProjectWebHostName() {
        return null;
    }

    @Override
    public String getClientServiceDomainName() {
        return null;
    }

    @Override
    public String getClientServiceHostName() {
        return null;
    }

    @Override
    public String getAppServiceDomainName() {
        return null;
    }

    @Override
    public String getAppServiceHostName() {
        return null;
    }

    @Override
    public String getDomainName(String constForWhat) {
        return null;
    }

    @Override
    public String getHostName(String constForWhat) {
        return null;
    }

    @Override
    public String getMailToAddress() {
        return null;
    }

    @Override
    public String getTosAddress() {
        return null;
    }

    @Override
    public Class<? extends Activity> getHomeActivityClass() {
        return null;
    }

    @Override
    public Class<? extends ILoginRunnable> getLoginRunnableClass() {
        return null;
    }

    /**
     * Classes.getAppDefaultTheme passes this 0 straight through, the same value it returns when no
     * default delegate exists.
     */
    @Override
    public int getDefaultAppThemeId() {
        return 0;
    }

    /**
     * False for every theme id, so Classes.hasTheme gives false whether or not this delegate is
     * registered.
     */
    @Override
    public boolean hasTheme(int nTheme) {
        return false;
    }

    @Override
    public ITheme getTheme(int nTheme) {
        return null;
    }

    /**
     * Classes.onWindowTypeCreateMessage falls back to the window type name only when no default
     * delegate exists. With this delegate registered, callers get null instead of the name.
     */
    @Override
    public String onWindowTypeCreateMessage(String windowTypeName, List<Integer> typeInfo) {
        return null;
    }

    @Override
    public boolean isVariantDiscontinued(String variantVersion) {
        return false;
    }

    @Override
    public String getECoinsServicePkg() {
        return null;
    }

    @Override
    public void setFBAppId(String fbAppId) {
        this._fbAppId = fbAppId;
    }

    @Override
    public String getFBAppId() {
        return _fbAppId;
    }

    @Override
    public void setAdmobAppId(String admobAppId) {
        _appId = admobAppId;
    }

    @Override
    public String getAdmobAppId() {
        return _appId;
    }

    @Override
    public boolean applyAdmobAppId() {
        return _applyAdmobAppId;
    }

    @Override
    public void setApplyAdmobAppId(boolean applyFl) {
        _applyAdmobAppId = applyFl;
    }

    /**
     * With this null, Classes.tryGetDefaultDelegateSettingsClass returns null, just as it does
     * without a default delegate.
     */
    @Override
    public Class<? extends Activity> getSettingsClass() {
        return null;
    }

}
