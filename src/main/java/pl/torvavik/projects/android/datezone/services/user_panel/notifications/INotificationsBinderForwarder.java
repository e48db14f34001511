package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

/**
 * Notifications binder living in the caller's process: a
 * {@link NotificationsServiceBinderProxyForwarder} built around such a binder passes every call
 * straight to it.
 */
public interface INotificationsBinderForwarder extends INotificationsBinder {
}
