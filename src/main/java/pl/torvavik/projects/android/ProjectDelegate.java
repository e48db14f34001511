package pl.torvavik.projects.android;

import android.support.annotation.Keep;
import android.view.View;

import java.util.List;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.app.IDeveloper;
import pl.torvavik.projects.android.datezone.dao.Profile;

/**
 * Base delegate that turns the abstract per-store URL methods into the typed getters and pushes
 * its values into Classes once.
 */
@Keep
public abstract class ProjectDelegate implements IProjectDelegate {

    /**
     * Guarded by the ProjectDelegate.class lock, not by the instance.
     */
    private boolean _initialized = false;

    @Override
    @Keep
    public boolean init() {
        // The lock is class-wide, so init calls on different delegate instances also run one at a
        // time.
        synchronized (ProjectDelegate.class) {
            boolean res = isInitialized();
            if(!res) {
                res = true;
                // The flag is set before the Classes setters run. A nested init() from one of the
                // getters below re-enters the lock, sees true and returns without repeating the
                // setup.
                setInitialized(res);
                Classes.setProjectWebServer(getProjectWebDomainName(),getProjectWebHostName());
                Classes.setClientService(getClientServiceDomainName(),getClientServiceHostName());
                Classes.setAppWebServer(getAppServiceDomainName(),getAppServiceHostName());
                // Null is passed as parm, so getDomainName and getHostName must handle null.
                Classes.setECoinsService(getDomainName(null),getHostName(null));
                Classes.setLoginRunnable(getLoginRunnableClass());
                Classes.setHomeActivity(getHomeActivityClass());
                Classes.setProfileClass(Profile.class);
                Classes.setMailToServerString(getMailToAddress());
                Classes.setTosString(getTosAddress());
            }
            // Always true: either this call initialized the delegate or an earlier one already
            // did.
            return res;
        }

    }

    @Keep
    protected void setInitialized(boolean vaule) {
        // Same lock as init and isInitialized, so the flag is never read mid-update.
        synchronized (ProjectDelegate.class) {
            _initialized = vaule;
        }
    }

    @Override
    @Keep
    public boolean isInitialized() {
        synchronized (ProjectDelegate.class) {
            return _initialized;
        }
    }

    /**
     * returns replaced variant download link for the given variant type
     *
     * @param verion    the lib version string
     * @param variiType the lib version type
     * @return the link given replaced version variant type or null for other types
     */
    @Override
    public String getReplacedVariantDownloadUrl(String verion, @Classes.VariantType int variiType) {
        // Type 1 gives the direct link and 2 the Play Store link. Any other type, including 3,
        // yields null here, unlike getDownloadUrl.
        return variiType == 1 ? getReplacedVariantDownloadUrl(verion) :
                variiType == 2 ? getReplacedVariantDownloadPlayStoreUrl(verion) :  null;
    }

    /**
     * replaced variant download link by project
     *
     * @param version the lib version string
     * @return the link given replaced version variant type
     */
    protected abstract String getReplacedVariantDownloadUrl(String version);

    /**
     * replaced variant download link from play store by project
     * @param version the lib version string
     * @return the link given replaced version variant type
     */
    protected abstract String getReplacedVariantDownloadPlayStoreUrl(String version);

    @Override
    public abstract String onWindowTypeCreateMessage(String message, List<Integer> codes);

    /**
     * returns download link for the given variant type
     *
     * @param version the lib version string
     * @param type the lib version type
     * @return the link given version variant type or null for other types
     */
    @Override
    public String getDownloadUrl(String version, @Classes.VariantType int type) {
        // Type 1 gives direct, 2 Play Store and 3 Amazon; any other value returns null.
        return type == 1 ? getDownloadVariantUrl(version) :
                type == 2 ? getDownloadPlayStoreVariantUrl(version) :
                type == 3 ? getDownloadAmazonStoreVariantUrl(version)
                :null;
    }

    /**
     * check if component is enabled, default false
     * @param componentId the componentId
     * @return if enabled
     */
    @Override
    public boolean isComponentEnabled(int componentId) {
        return false;
    }

    @Override
    public int getComponentVisibility(int componentId) {
        // By default every component is hidden and takes no layout space.
        return  View.GONE;
    }

    @Override
    public IDeveloper getDeveloper() {
        // No developer configuration by default; callers must handle null.
        return null;
    }

    /**
     * default implementation, override for your project here
     * @param parm the suggested string paramater or key
     * @param forClass the required type
     * @param <T>
     * @throws UnsupportedOperationException always
     */
    @Override
    public <T> T get(String parm, Class<T> forClass) {
        // Subclasses that serve keys must override this; the message names the key and the
        // concrete class.
        throw new UnsupportedOperationException("project delegate get ["+parm+"] not implemented in:"+getClass().getSimpleName());
    }

    /**
     * generic get from the given project delegate
     *
     * @param delegate the delegate to be retrieved from
     * @param parm the suggested string paramater or key
     * @param forClass the required type
     * @param <T> the required type
     * @return the value fetched by the delegate or null if delegate is null
     */
    @Keep
    public static <T> T get(IProjectDelegate delegate, String parm, Class<T> forClass) {
        // A null delegate gives null without calling get; a non-null delegate may still throw
        // UnsupportedOperationException.
        return UtilsObjects.nonNull(delegate) ? delegate.get(parm, forClass) : null;
    }

    /**
     * returns direct download variant url
     *
     * @param verion string of lib verion
     * @return string of download variant url
     */
    protected abstract String getDownloadVariantUrl(String verion);

    /**
     * returns download link
     * direct to play store
     *
     * @param verion string of lib verion
     * @return string of download play store url
     */
    protected abstract String getDownloadPlayStoreVariantUrl(String verion);

    /**
     * returns download link
     * direct to amazon store
     *
     * @param version string of lib version
     * @return string of download amazon store url
     */
    protected abstract String getDownloadAmazonStoreVariantUrl(String version);
}
