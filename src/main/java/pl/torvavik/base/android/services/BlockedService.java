/*
 * A plain Service that runs doJob for a start command only when it is not blocked. It sets the
 * block first, so overlapping starts are ignored until doUnblock is called. onCreate builds the
 * HandlerBinder used by onBind and getHandler and clears the block; onDestroy drops the binder.
 */
package pl.torvavik.base.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import pl.torvavik.base.android.base.binders.HandlerBinder;
import pl.torvavik.base.android.base.binders.IHandlerBinder;

public abstract class BlockedService extends Service implements HandlerBinder.HandlerProvider {
    public  BlockedService() {
        super();
    }

    private IHandlerBinder handlerBinder;

    private boolean blocked;

    public IHandlerBinder getIHandlerBinder() {
        return handlerBinder;
    }

    @Override
    public Handler getHandler() {
        // Depends on onCreate having run; after onDestroy, handlerBinder is null and this call
        // throws NullPointerException.
        return handlerBinder.getHandler();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return handlerBinder;
    }

    @Override
    public void onCreate() {
        handlerBinder = new HandlerBinder(this);
        doUnblock();
    }
    @Override
    public void onDestroy() {
        handlerBinder = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // do job if we are not blocked
        if(!isBlocked()) {
            doBlock();
            //doJob should handle stop itself
            doJob();
        }
        // START_NOT_STICKY is returned whether or not the start was ignored.
        return START_NOT_STICKY;
    }

    /**
     * unblocks next service start
     */
    public void doUnblock() {
        this.blocked = false;
    }

    public void doBlock() {
            this.blocked = true;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    protected abstract void doJob();
}
