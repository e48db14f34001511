/*
 * Turns each tracker call into a list of form pairs on the caller's thread and hands one post per
 * event to a single daemon thread, so events go out in the order they were sent and the caller
 * never waits on the network. Events sent with the user flag add the web login of the default
 * session's current user when one can be found. One instance serves the process, built with the
 * context of the first getEventsInstance call.
 */
package pl.torvavik.os.android.logging;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * The analytics events (EventsFactories loads it by name): each event is logged and posted as
 * form pairs to the rewards server's app events tracking (URLS.ITRE_URL), one at a time on a
 * background thread. A failed post is logged and dropped.
 */
@Keep
public class AnEvents implements EventsInterfaces {

    private static final String TAG = "AN.EV";
    /**
     * Created and read only inside the synchronized getEventsInstance.
     */
    private static AnEvents _instance;

    private final Context _context;
    /**
     * One worker thread runs the posts in submission order; because it is a daemon, it doesn't
     * keep the process alive.
     */
    private final ExecutorService _sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "T.AN_EVENTS");
            t.setDaemon(true);
            return t;
        }
    });

    private AnEvents(Context context) {
        // The application context is kept when there is one, so the singleton holds no activity; a
        // null context stays null, and isInitialized then reports false.
        _context = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The one instance; the context of the first call is kept.
     */
    @Keep
    public static synchronized EventsInterfaces getEventsInstance(Context context) {
        // Later calls get the first instance, whatever context they pass.
        if (_instance == null) {
            _instance = new AnEvents(context);
        }
        return _instance;
    }

    @Override
    public boolean isInitialized() {
        return _context != null;
    }

    /**
     * The web login of the default session's current user, or null.
     */
    private static String getCurrentUserLogin() {
        try {
            // Any failure while looking up the session gives null, which only drops the user_login
            // pair.
            ISUser user = SM.getCurrentUSerOrNull(SM.getDefaultNoThrow());
            return user != null && user.getUserWebPart() != null ? user.getUserWebPart().getWebLogin() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts one event: the tracker event and its pairs, plus the sending package.
     */
    private void send(final String event, boolean withUser, final String... keysAndValues) {
        // Pairs go in a fixed order: from_package_id, event, the caller's pairs, then user_login.
        final List<String> pairs = new ArrayList<>();
        pairs.add(UtilsHttp.getPairUnEncoded("from_package_id", UtilsContext.getContextPackageName(_context)));
        pairs.add(UtilsHttp.getPairUnEncoded("event", event));
        // Reads the arguments two at a time. A pair with a null value is dropped and a trailing
        // key without a value is ignored, so action, buy, label, null adds only action=buy.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                pairs.add(UtilsHttp.getPairUnEncoded(keysAndValues[i], keysAndValues[i + 1]));
            }
        }
        if (withUser) {
            String login = getCurrentUserLogin();
            if (login != null) {
                pairs.add(UtilsHttp.getPairUnEncoded("user_login", login));
            }
        }
        BaseLogger.get().info(TAG, ":send() {} {}", new Object[]{event, pairs});
        // The pair list is complete before the task is queued and isn't changed afterwards, so the
        // worker reads a finished list.
        _sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the exception's message is logged, and the event is not retried.
                    HttpClient.getSocketClient().post(URLS.ITRE_URL, UtilsHttp.joinPairs(pairs.toArray(new String[0])));
                } catch (Exception e) {
                    BaseLogger.get().warn(TAG, ":send() {} failed - {}", new Object[]{event, e.getMessage()});
                }
            }
        });
    }

    @Override
    public void sendScreen(String activityName) {
        send(TrackerEvent.SCREEN_EVENT, true, "screen", activityName);
    }

    @Override
    public void sendTrackerEventNoUser(String event, String action, String nameOrLabel) {
        // The only sender whose event name comes from the caller; it never adds the login.
        send(event, false, "action", action, "label", nameOrLabel);
    }

    @Override
    public void sendAccountingEvent(String action, String label) {
        send(TrackerEvent.ACCOUNTING_EVENT, true, "action", action, "label", label);
    }

    @Override
    public void sendAccountingEvent(String action) {
        // Same as the two-argument form, without a label pair.
        send(TrackerEvent.ACCOUNTING_EVENT, true, "action", action);
    }

    @Override
    public void sendProfileActivityEvent(String action, String profilePath, String otherPartyProfilePath) {
        send(TrackerEvent.PROFILE_ACTIVITY_ACTIONS_EVENT, true, "action", action, "profile", profilePath,
                "other_profile", otherPartyProfilePath);
    }

    @Override
    public void sendAdvertEvent(String category, String tag, String network) {
        send(TrackerEvent.ADVERT_EVENT, true, "category", category, "tag", tag, "network", network);
    }

    @Override
    public void sendAdvertEventUser(String category, String tag, String network, String label) {
        // Adds a label pair to the pairs sendAdvertEvent sends.
        send(TrackerEvent.ADVERT_EVENT, true, "category", category, "tag", tag, "network", network, "label", label);
    }

    @Override
    public void sendAdvertEventNoUser(String category, String tag, String network) {
        // Same pairs as sendAdvertEvent, but never with the login.
        send(TrackerEvent.ADVERT_EVENT, false, "category", category, "tag", tag, "network", network);
    }

    @Override
    public void sendAdvertEventNoUserNoNetwork(String category, String tag) {
        // Also leaves out the network pair.
        send(TrackerEvent.ADVERT_EVENT, false, "category", category, "tag", tag);
    }

    @Override
    public void sendContentEvent(String category, String label) {
        send(TrackerEvent.CONTENT_EVENT, true, "category", category, "label", label);
    }

    @Override
    public void sendNavigationEvent(String action, String label, String activity) {
        send(TrackerEvent.NAVIGATION_EVENT, true, "action", action, "label", label, "activity", activity);
    }

    @Override
    public void sendUserActionEvent(String source, String sessionId, String otherPartyId) {
        send(TrackerEvent.USER_ACTION_EVENT, true, "source", source, "session_id", sessionId, "other_party_id", otherPartyId);
    }

    @Override
    public void sendInvitationEvent(String action, String invitationKey, String category) {
        send(TrackerEvent.INVITATION_EVENT, true, "action", action, "invitation_key", invitationKey, "category", category);
    }

    @Override
    public void sendActivationEvent(String action, String label, String section) {
        send(TrackerEvent.ACTIVATION_EVENT, true, "action", action, "label", label, "section", section);
    }
}
