/*
 * Exposes three string values for authentication: getMkey, getToken and getMtopic.
 */
package pl.torvavik.os.users.auth;

public interface AuthCredentials {

	String getMkey();

	String getToken();

	String getMtopic();
}
