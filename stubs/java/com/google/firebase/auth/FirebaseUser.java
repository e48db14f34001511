/*
 * Stand-in for Firebase auth's signed-in user (com.google.firebase.auth.FirebaseUser), which no
 * registry here serves. As the sign-in server is not reached, no user is ever signed in here.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {

    /** The user's id. */
    public abstract String getUid();
}
