package pl.torvavik.monitoring;

/**
 * Marks the party that talks with the client service for the logged-in user (the remote user
 * session).
 */
public interface IOnRemote {
}
