package pl.torvavik.projects.android.software.devcode.smsfree;

import android.content.Context;
import android.preference.PreferenceActivity;

import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.android.google.isms.UtilsSmsGatewayApp;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.SmsFreeSettings;
import pl.torvavik.projects.android.common.tor.apps.TorApp;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.settings.SettingsActivity;

/**
 * Core application object of the SmsFree application.
 */

public class SmsFreeApp extends TorApp {

    // region static vars

    /**
     * Base app log tag
     */
    private static final String ECA_TAG = "BL.APP";

    static {
        // Registered when the class loads, before anything reads URLS: URLS builds ISMS_URL and
        // ISMST_URL from these keys once, when it is initialized.
        URLS.setURL(EcoinsAppConst.Key.SMSFREE_SVR_BETA_PKG_NAME, "https://test.gateway.example/");
        URLS.setURL(EcoinsAppConst.Key.SMSFREE_SVR_PKG_NAME, "https://gateway.example/");
    }

    // endregion static vars

    // region TorApp inteface overrides

    @Override
    protected int[] getEnabledHeadersIds() {
        // Settings header ids enabled for this app, all from this app's R class.
        return new int[]{
                R.id.restart,
                R.id.show_more_dev_apps,
                R.id.app_settings,
                R.id.hof_settings,
                R.id.ecoins,
                R.id.debug_settings
        };
    }

    @Override
    protected Class<? extends ISettings> getSettingsClass(ClassLoader cl) {
        // The class loader argument is ignored; the settings class is always SmsFreeSettings.
        return SmsFreeSettings.class;
    }

    @Override
    protected Class<? extends PreferenceActivity> getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    protected Class<?> getAppBuildConfigClass() {
        return BuildConfig.class;
    }


    // endregion TorApp inteface overrides

    // region base application overrides


    @Override
    protected boolean isVariant(@ISettings.BuildVariants String variant) {
        // no variant-specific handling for beta
        if ("beta".equals(variant)) {
        }
        return false;
    }

    @Override
    protected void enableComponents(Context appContext) {
        // Base components are enabled first; the URL keys are registered after that.
        super.enableComponents(appContext);
        // Both gateway URLs are registered (in the static block above) before getSrvUrl is called
        // for the external-IP URL below.
        // The server URL joined with the unencoded pairs a=services and s=get_ip. The gateway
        // status check in WelcomeActivity calls the same server with s=get_state.
        String url = UtilsHttp.joinPairs(
                UtilsSmsGatewayApp.getSrvUrl(this),
                UtilsHttp.getPairUnEncoded("a", "services"),
                UtilsHttp.getPairUnEncoded("s", "get_ip")
        );
        URLS.setURL(EcoinsAppConst.Key.URL_GET_EXTERNAL_IP,url);

    }
    @Override
    public boolean onPostCreate(boolean instrumentationRequest) {
        return super.onPostCreate(instrumentationRequest);
    }

    // endregion base application overrides

    // region BaseApplication overrides

    /**
     * the developer name
     *
     * @return the application developer name
     */
    @Override
    protected String getDeveloperName() {
        return "devcode.software";
    }

    @Override
    protected boolean isComponentEnabled(int ecId) {
        // Component 900 is decided per user each time it is asked for. Every other id falls
        // through to the base rule.
        boolean enabled;
        switch (ecId){
            case 900:
                // enabled only for trusted users
                enabled = SM.isUserTrusted(SM.getDefaultNoThrow());
                break;
            default:
                enabled = super.isComponentEnabled(ecId);
        }
        return enabled;
    }
    // endregion BaseApplication overrides


}
