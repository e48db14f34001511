/*
 * Receives Firebase Cloud Messaging messages and logs some of their fields, the data map and the
 * notification body. Each message is then wrapped in an ExMessage together with the current user
 * and handed to the session manager's remote user session. The session manager is the one set
 * through setSessionManager, else the app's default. When the manager or the remote session is
 * null, the message is only logged.
 */
package pl.torvavik.os.android.firebase;

import ch.qos.logback.classic.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Map;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.monitoring.ExMessage;
import pl.torvavik.os.managers.sessions.IRemoteUserSession;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;

public class FirebaseMsgService extends FirebaseMessagingService {

    /**
     * Null until setSessionManager is called; getSessionManager falls back to the default.
     */
    private ISessionManager _sessionManager;

    private static Logger getLogger() {
        return DLogger
                .get()
                .getRootLogger();
    }

    public void setSessionManager(ISessionManager sessionManager) {
        this._sessionManager = sessionManager;
    }

    /**
     * The one handed over, else the app's default session manager (Android creates the service,
     * so nothing hands one over before it runs).
     */
    protected ISessionManager getSessionManager() {
        return _sessionManager != null ? _sessionManager : SM.getDefaultNoThrow();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage != null) {
            String from = remoteMessage.a();
            String to = remoteMessage.b();

            getLogger().debug("Remote message from: {} to: {} received", from, to);

            remoteMessage.d();

            remoteMessage.h();

            remoteMessage.g();

            remoteMessage.getSentTime();

            remoteMessage.f();

            Map<String, String> data = remoteMessage.getData();
            // The data map is logged only when it is non-empty.
            if (data != null && data.size() > 0) {
                getLogger().debug("Message Notification Data: {}", data);
            }

            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                String body = notification.d();
                getLogger().debug("Message Notification Body: {}", body);
            }

            ISessionManager manager;
            // Without a session manager nothing is delivered and the message ends here.
            if ((manager = getSessionManager()) != null) {
                // The current user may be null and is passed into the ExMessage as it is.
                ISUser currentUser = manager.getCurrentUser();
                IRemoteUserSession session;
                if ((session = manager.getRemoteUserSession()) != null) {
                    try {
                        // A security or encoding exception thrown while building or delivering the
                        // message is printed, and that message is dropped.
                        ExMessage message = new ExMessage(UserMessage.class, currentUser, remoteMessage);
                        session.deliverExMessage(message);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
