package pl.torvavik.projects.android.common.dao.user;

import android.support.annotation.Keep;

import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.os.settings.app.IDeveloper;

/**
 * Klasa implementująca interfejs {@link IApp} służąca do używania obiektów nie implementujących {@link IApp}
 * jako os.settings.app.IApp
 */
@Keep
public class IAppWrapper implements IApp {

    private String _packageId;
    private String _appId;

    public IAppWrapper(String packageId, String appId) {
        _packageId = packageId;
        _appId = appId;
    }

    /**
     * The application id stays null.
     */
    public IAppWrapper(String packageId) {
        this(packageId,null);
    }

    /**
     * A null source gives a wrapper whose two ids are both null, instead of throwing.
     */
    public IAppWrapper(IApp from) {
        this(from != null ? from.getPackageId() : null, from != null ? from.getApplicationId() : null);
    }


    @Override
    public String getPackageId() {
        return _packageId;
    }

    @Override
    public String getApplicationId() {
        return _appId;
    }

    @Override
    public int getAppVersion() {
        // Only the two ids are carried. The version is always -1, and the secret, activation and
        // developer are always null. setAppActivation drops its argument, so hasAppActivation is
        // always false.
        return -1;
    }

    @Override
    public String getAppSecret() {
        return null;
    }

    @Override
    public void setAppActivation(IActivation iAppActivation) {

    }

    @Override
    public IActivation getAppActivation() {
        return null;
    }

    @Override
    public boolean hasAppActivation() {
        return false;
    }

    @Override
    public IDeveloper getDeveloper() {
        return null;
    }

    /**
     * Metoda pobiera nazwę pakietu dla obiektu {@link IApp}
     * @param iApp obiekt do pobrania nazwy pakietu
     * @return nazwa pakietu lub null
     */
    public static String getPackageName(IApp iApp) {
        return iApp != null ? iApp.getPackageId() : null;
    }
}
