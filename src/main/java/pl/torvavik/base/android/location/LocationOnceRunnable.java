/*
 * Gets one location fix on the thread that runs it. run prepares a Looper, starts
 * LocationManagerExt.getLocationOnce with the stored timeout and check period, then blocks in
 * Looper.loop. A received location goes to the optional listener, while an exception and a timeout
 * both become onLocationTimeout. After any of these three callbacks the looper is quit, so run can
 * return.
 */
package pl.torvavik.base.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class LocationOnceRunnable implements Runnable {
    //fields
    private final WeakReference<Context> contextRef;
    private final LocationManagerExt.LocationReceiverListener listener;
    private final long timeoutMillis,checkPeriodMillis;
    //constructors
    public LocationOnceRunnable(Context context, LocationManagerExt.LocationReceiverListener locationResponseListener, long timeout, long checkPeriod) {
        // Held weakly, so the context may already be gone and be null by the time run starts.
        this.contextRef = new WeakReference<>(context);
        this.listener = locationResponseListener;
        this.timeoutMillis = timeout;
        this.checkPeriodMillis = checkPeriod;
    }
    //methods
    @Override
    @SuppressLint("MissingPermission")
    public void run() {
        Context context = contextRef.get();
        // Looper.prepare throws if this thread already has a looper, so run belongs on a fresh
        // worker thread, not the main thread.
        Looper.prepare();
        LocationManagerExt.getLocationOnce(context, this.timeoutMillis, this.checkPeriodMillis, new LocationManagerExt.LocationResultListener() {
            @Override
            public void onLocationReceived(Location location) {
                if (listener != null) listener.onLocationReceived(location);
                quit();
            }

            // Provider changes are ignored and the loop keeps running.
            @Override
            public void onChanged(String provider, boolean status) {

            }

            @Override
            public void onException(Exception e) {
                // exceptions are reported to the listener as a timeout
                if (listener != null) listener.onLocationTimeout();
                quit();
            }

            @Override
            public void onLocationTimeout() {
                if (listener != null) listener.onLocationTimeout();
                quit();
            }
        });
        Looper.loop();
    }

    // Stops the message loop of the current thread
    protected void quit() {
        // myLooper is the looper of the calling thread, so this ends run only when the callback
        // arrives on the thread that runs run.
        Looper looper = Looper.myLooper();
        if(looper !=null) {
            looper.quit();
        }
    }

}
