/*
 * Extends the session-manager binder contract with the descriptor string the notifications proxy
 * uses to attach and find its local interface.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import pl.torvavik.projects.android.common.services.binders.sm.ISessionManagerBinder;

public interface INotificationsBinder extends ISessionManagerBinder {
    static final String INTERFACE_DESCRIPTOR = "INotificationsBinder";
}
