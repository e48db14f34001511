/*
 * Boot thread contract that also gives access to the Android application Context.
 */
package pl.torvavik.os.android.boot;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.os.boot.IBootThread;

@Keep
public interface IAndroidBootThread extends IBootThread {
    Context getAppContext();
}
