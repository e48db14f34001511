package pl.torvavik.monitoring;

/**
 * Receives the state of a user queried from the server.
 */
public interface IOnRemoteResponse {

    void onUserStateReceived(String userLogin, UserRemoteState userRemoteState);
}
