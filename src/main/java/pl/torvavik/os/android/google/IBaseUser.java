package pl.torvavik.os.android.google;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The least a user offers to the tracking services: its login.
 */
@Keep
public interface IBaseUser extends Serializable {
    @Keep
    String getLogin();
}
