/*
 * Declares the contract for asking a service for its running state over Binder. Transaction code 2
 * carries the query, and the integer constants are the possible answers; the negative ones mark
 * failure cases.
 */
package pl.torvavik.base.android.services.binders;

import android.os.IBinder;
import android.os.IInterface;

/**
 * interface for binder of RunningServices
 */
public interface IRunningServiceBinder extends IBinder, IInterface {

    public final static int TRANSACTION_RUNNING_STATE = 2;

    public int STATE_NO_SERVICE = -1;
    public int STATE_EXCEPTION  = -2;
    public int STATE_INVALID    = -3;

    public int STATE_IDLE      = 0;
    public int STATE_RUNNING   = 1;
    public int STATE_STOPPED   = 2;

    public int getRunningState() throws Exception;
}
