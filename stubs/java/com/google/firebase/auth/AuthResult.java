/*
 * Stand-in for Firebase auth's sign-in result (com.google.firebase.auth.AuthResult), which no
 * registry here serves.
 */
package com.google.firebase.auth;

public interface AuthResult {

    /** The signed-in user. */
    FirebaseUser getUser();
}
