/*
 * Read-only message with a title and text; @Keep stops code shrinking from stripping it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.support.annotation.Keep;

@Keep
public interface IUserMessage {
    public String getMessage();
    public String getTitle();
}
