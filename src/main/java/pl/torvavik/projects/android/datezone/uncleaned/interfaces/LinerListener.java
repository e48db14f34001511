/*
 * Callbacks for a Liner widget: the text to show, a click that returns a boolean, and error
 * messages from a handler.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.os.message.MessageManager;

public interface LinerListener {
    String onLinerShow(Liner liner);
    boolean onLinerClick(Liner liner);
    void onErrorFromHandler(MessageManager.TextMessage message);
}
