package pl.torvavik.os.managers.sessions;

/**
 * Marks a component that follows the session manager's state (see ManagerHub).
 */
public interface SessionStateListener {
}
