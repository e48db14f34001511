/*
 * Holds the ids and reply handler that dialog listeners use to tell the main activity's exchange
 * handler that a warning or error dialog was dismissed. Subclasses call the send methods from
 * their click handlers. Each send method builds a message carrying the current id and queues it
 * with sendMessage, so it is handled later on the handler's thread.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.os.Handler;

import pl.torvavik.projects.android.datezone.activities.handlers.MainActivityExchangeHandler;

/**
 * Obsługa dyspozycji dialogów
 */
public class WarningErrorListener extends DismissActivityListener {
    /**
     * These defaults apply until the setters are called, and are sent unchanged in the dismissed
     * messages.
     */
    int _warningId = -100;
    int _errorId = 99;
    private Handler _replyHandler;

    public void setWarningId(int warningId) {
        this._warningId = warningId;
    }

    protected int getWarningId() {
        return _warningId;
    }

    public void setErrorId(int errorId) {
        this._errorId = errorId;
    }

    protected int getErrorId() {
        return _errorId;
    }

    protected Handler getReplyHandler() {
        return _replyHandler;
    }

    protected void sendReplyOnErrorClickToHandler() {
        Handler replyHanhdler = getReplyHandler();
        // Without a reply handler, the dismissed notice is dropped and nothing else happens.
        if (replyHanhdler != null) {
            replyHanhdler.sendMessage(MainActivityExchangeHandler.getMessageErrorDismissed(getErrorId()));
        }
    }

    protected void sendReplyOnWarningClickToHandler() {
        Handler replyHandler = getReplyHandler();
        if (replyHandler != null) {
            replyHandler.sendMessage(MainActivityExchangeHandler.getMessageWarningDismissed(getWarningId()));
        }
    }

    public void setReplyHandler(Handler replyHandler) {
        this._replyHandler = replyHandler;
    }

}
