/*
 * Adds a target Class and a boolean-returning handler for Message objects to LinerListener.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.os.Message;

public interface UntargetedMessageHandler extends LinerListener{
    Class getTarget();
    boolean onUntargeted(Message msg);
}
