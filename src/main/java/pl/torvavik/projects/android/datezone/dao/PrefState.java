/*
 * Immutable result of checking a boolean setting for a user: the key, the login, a tri-state isSet
 * (SET, UNSET or NOT_CHECKED), an error flag, a response code and an expected value. Static
 * helpers convert a boolean to SET or UNSET and back, and converting a NOT_CHECKED state throws.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class PrefState implements Serializable {
    /**
     * This is an instance field, not a static one, so reading it needs a PrefState object.
     */
    public final int RESPONSE_CODE_NONE = -999;
    final String key;
    @NonNull
    @PrefStateType
    final int isSet;
    final String user_login;
    final boolean error;
    private final int responseCode;
    private final boolean expectedValue;

    public int getResponseCode() {
        return responseCode;
    }

    public boolean getExpectedValue() {
        return expectedValue;
    }

    public boolean isError() {
        return error;
    }

    public String getUser_login() {
        return user_login;
    }

    public @NonNull @PrefStateType
    int isSet() {
        return isSet;
    }

    public String getKey() {
        return key;
    }

    public PrefState(String key, String user_login, @PrefStateType int isSet, boolean error, int responseCode) {
        // expectedValue defaults to false for this constructor.
        this(key, user_login, isSet, error, responseCode, false);
    }

    public PrefState(String key, String user_login, @PrefStateType int isSet, boolean error, int responseCode, boolean expectedValue) {
        this.key = key;
        this.isSet = isSet;
        this.user_login = user_login;
        this.error = error;
        this.responseCode = responseCode;
        this.expectedValue = expectedValue;
    }

    /**
     * Maps SET (1) to true and UNSET (0) to false; NOT_CHECKED (-1) or any other value throws
     * IllegalStateException.
     */
    public static boolean getBooleanFromState(@NonNull PrefState state) throws IllegalStateException {
        boolean ret;
        switch (state.isSet()) {
            case PrefStateType.UNSET:
                ret = false;
                break;
            case PrefStateType.SET:
                ret = true;
                break;
            default:
                throw new IllegalStateException("Pref state not checked!!!");
        }
        return ret;
    }

    public static int getState(boolean finalSetOn) {
        return (finalSetOn) ? PrefStateType.SET : PrefStateType.UNSET;
    }


    /**
     * Annotation enum for prefs
     */
    public @interface PrefStateType {
        int SET = 1;
        int UNSET = 0;
        int NOT_CHECKED = -1;
    }
}
