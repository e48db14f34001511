/*
 * Supplies a user's identifier as a string through one getter.
 */
package pl.torvavik.os.users;

public interface UserUidProvider {
	String getUid();
}
