package pl.torvavik.base.android.base.binders;

import android.os.Handler;
import android.os.IBinder;

/**
 * A service binder giving the service (as its provider) and a handler to talk to it.
 */
public interface IHandlerBinder extends IBinder {

    /**
     * @return the service behind the binder
     */
    Object getIService();

    /**
     * @return the handler, null until set
     */
    Handler getHandler();

    void setHandler(Handler handler);
}
