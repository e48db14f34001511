package pl.torvavik.os.android.firebase;

import android.support.annotation.Keep;

/**
 * A container of Firebase app creators, looked up by key ("default", "common", "user").
 */
@Keep
public interface IFirebaseApp {
    IFirebaseAppCreator get(String key);
}
