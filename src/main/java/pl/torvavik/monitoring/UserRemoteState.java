/*
 * Immutable record of a user's state code and its timestamp, with an optional second login. The
 * three-argument constructor delegates with a null state login.
 */
package pl.torvavik.monitoring;

/**
 * An {@link UserRemoteState}
 */
public class UserRemoteState {

    private final String _userLogin;
    private final String _stateLogin;


    public int getUserState() {
        return _state;
    }

    public long getStateTimestamp() {
        return _state_timestamp;
    }

    private final int _state;
    private final long _state_timestamp;
    public UserRemoteState(String userLogin, int state, long timestamp) {
        // The state login is null for instances made this way.
        this(userLogin,null,state,timestamp);
    }

    public UserRemoteState(String login, String user_state_login, int state, long timestamp) {
        this._userLogin = login;
        this._stateLogin = user_state_login;
        this._state = state;
        this._state_timestamp = timestamp;
    }
}
