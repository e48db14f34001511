package pl.torvavik.projects.android.datezone;

import android.app.Activity;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.applications.specialized.SessionUserStateApp;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.EmptyProjectDelegate;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.threads.DatezoneSearchThread;

/**
 * Core application object of the datezone program. Its boot thread (on here) makes the settings
 * ("S-D") and the session manager ("SM-D") once the boot screen asks, and SessionUserStateApp
 * keeps that session manager for log-out and close. The app gives the datezone code its project
 * delegate (the dating site's and the client service's addresses, the home screen) and the search
 * worker in the thread map.
 */
public class DatezoneApp extends SessionUserStateApp {

    private static final String TAG_DZAPP = "APP.DZ";

    @Override
    protected boolean isBootThreadEnabled() {
        return true;
    }

    @Override
    protected void initializeApp(boolean debug) {
        getLogger().debug("{}:initializeApp() debug[{}]", TAG_DZAPP, debug);
        Classes.getInstance().setDefaultProjectDelegate(new EmptyProjectDelegate() {

            @Override
            public String getProjectWebDomainName() {
                return "datezone.com";
            }

            @Override
            public String getProjectWebHostName() {
                return "www.";
            }

            @Override
            public String getClientServiceDomainName() {
                return "service.example";
            }

            @Override
            public String getClientServiceHostName() {
                // "test." in test builds, as the family's client service addresses
                return BaseInstrumentedApp.isTest(DatezoneApp.this) ? "test." : AsciiStrings.STRING_EMPTY;
            }

            @Override
            public String getDomainName(String forWhat) {
                // the family's e-coins service runs on the client service's host
                return getClientServiceDomainName();
            }

            @Override
            public String getHostName(String forWhat) {
                return getClientServiceHostName();
            }

            @Override
            public Class<? extends Activity> getHomeActivityClass() {
                return DatezoneHomeActivity.class;
            }

            @Override
            public boolean isComponentEnabled(int componentId) {
                // the login dialog's "add account" (1), registration (4) and content without login
                // (210); the dashboard's profile (102); the profile-parse and notification-cancel
                // receivers (321, 332, ReceiverManager)
                return componentId == 1 || componentId == 4 || componentId == 210 || componentId == 102
                        || componentId == 321 || componentId == 332;
            }
        });
        Classes.tryGetDefaultProjectDelegate().init();
        // the search screens hand their searches to this worker (CommonSearchFragment) and bind
        // the results grid to it (ShowProfileListingActivityMainView)
        setThreadsMap(addToMapAndStartThread(getThreadsMap(), WorkerThread.THREAD_NAME, new DatezoneSearchThread()));
    }

    @Override
    protected Class<?> getAppBuildConfigClass() {
        return BuildConfig.class;
    }

    @Override
    protected boolean isVariant(@ISettings.BuildVariants String variant) {
        return false;
    }
}
