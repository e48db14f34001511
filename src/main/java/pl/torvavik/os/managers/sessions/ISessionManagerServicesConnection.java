package pl.torvavik.os.managers.sessions;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;

/**
 * The session manager's connection to its background services (notifications).
 */
@Keep
public interface ISessionManagerServicesConnection {
    Handler getHandler();

    void setAllowReconnect(boolean allowReconnect);

    void doStarNotificationsService();

    void doUnbindServices(Context context);

    void setNotificationServiceEnabled(boolean enabled);
}
