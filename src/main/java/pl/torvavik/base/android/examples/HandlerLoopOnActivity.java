/*
 * Reposts one runnable on the activity's handler, starting immediately. Each run logs, then queues
 * itself again after a delay that starts at five seconds and doubles after every successful post.
 * The attempts counter grows only on failed posts, and once it passes ten the runnable stops
 * reposting.
 */
package pl.torvavik.base.android.examples;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class HandlerLoopOnActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        handler.post(new Runnable() {
                int attempts = 0;
                int delayMillis = 5 * 1000;
            @Override
            public void run() {
                doPreMethod();
                boolean wasPlacedInQue = false;
                if(attempts<=10) {
                   // The first run queues the next one after 5 s, then the delay doubles, so later
                   // gaps are 10 s, 20 s and so on.
                   wasPlacedInQue = handler.postDelayed(this, delayMillis);
                } else {
                    // If this returns false, wasPlacedInQue stays false, so only the failure
                    // branch runs and nothing is reposted.
                    boolean handled = doCounterReachedMethod();
                    if(handled) {
                        return;
                    }
                }
                if(wasPlacedInQue) {
                    doOnPlacedSucceedMethod();
                } else {
                    doOnPlacedFailureMethod();
                }
            }

            private boolean doCounterReachedMethod() {
                // checks when runnable can be ended
                return System.currentTimeMillis() % 2 == 0L;
            }

            private void doOnPlacedFailureMethod() {
                Log.i("handler","failure on count"+String.valueOf(attempts));
                attempts++;
            }

            private void doOnPlacedSucceedMethod() {
                // double the delay
                int newDelay = delayMillis * 2;
                delayMillis = newDelay;
            }

            private void doPreMethod() {
               Log.i("handler","runnable was placed successful - count: "+String.valueOf(attempts));
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token clears every pending callback, so the queued runnable cannot run after
            // destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
