package pl.torvavik.os.android.handlers;

import android.app.Activity;

/**
 * The inform handler under the name settings screens use for showing the error posted for a
 * sender id (the message's what).
 */
public class ErrorMessageHandler extends ServiceInformHandler {

    public ErrorMessageHandler(Activity activity) {
        super(activity);
    }
}
