package pl.torvavik.base.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Activity that reports each step of its lifecycle to the registered track-state observers
 * (e.g. dialogs shown over it, which close themselves on PAUSE or STOP).
 */
@Keep
public abstract class TrackStateActivity extends Activity {

    /**
     * The tracked lifecycle events.
     */
    @Keep
    public @interface TrackedEvent {
        int CREATE = 1;
        int POST_CREATE = 2;
        int START = 3;
        int RESTART = 4;
        int RESUME = 5;
        int PAUSE = 6;
        int STOP = 7;
        int DESTROY = 8;
    }

    /**
     * Observer of the tracked lifecycle events.
     */
    @Keep
    public interface ITrackStateObserver {
        /**
         * @param trackStateActivity the activity
         * @param trackedEvent       the event, one of {@link TrackedEvent}
         */
        void onTackedEvent(TrackStateActivity trackStateActivity, int trackedEvent);
    }

    private final List<ITrackStateObserver> _trackStateObservers = new ArrayList<>();

    private int _lastTrackedEvent;

    /**
     * @return the root logger
     */
    @Keep
    public static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Adds an observer; one observer is held once.
     *
     * @param observer the observer
     * @return true if added
     */
    @Keep
    public final boolean addTrackStateObserver(ITrackStateObserver observer) {
        synchronized (_trackStateObservers) {
            return observer != null && !_trackStateObservers.contains(observer) && _trackStateObservers.add(observer);
        }
    }

    /**
     * Removes an observer.
     *
     * @param observer the observer
     * @return true if it was held
     */
    @Keep
    public final boolean removeTackStateObserver(ITrackStateObserver observer) {
        synchronized (_trackStateObservers) {
            return _trackStateObservers.remove(observer);
        }
    }

    /**
     * @return the last event tracked, 0 before the first one
     */
    @Keep
    public final int getLastTrackedEvent() {
        return _lastTrackedEvent;
    }

    /**
     * Passes the event to a copy of the observers list, so an observer may remove itself.
     */
    protected final void dispatchTrackedEvent(int trackedEvent) {
        _lastTrackedEvent = trackedEvent;
        List<ITrackStateObserver> observers;
        synchronized (_trackStateObservers) {
            observers = new ArrayList<>(_trackStateObservers);
        }
        for (ITrackStateObserver observer : observers) {
            try {
                observer.onTackedEvent(this, trackedEvent);
            } catch (RuntimeException e) {
                getLogger().warn("A.TS:dispatchTrackedEvent() {} failed on event {}: {}",
                        new Object[]{observer, trackedEvent, e.getMessage()});
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchTrackedEvent(TrackedEvent.CREATE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        dispatchTrackedEvent(TrackedEvent.POST_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchTrackedEvent(TrackedEvent.START);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dispatchTrackedEvent(TrackedEvent.RESTART);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchTrackedEvent(TrackedEvent.RESUME);
    }

    @Override
    protected void onPause() {
        dispatchTrackedEvent(TrackedEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        dispatchTrackedEvent(TrackedEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dispatchTrackedEvent(TrackedEvent.DESTROY);
        synchronized (_trackStateObservers) {
            _trackStateObservers.clear();
        }
        super.onDestroy();
    }
}
