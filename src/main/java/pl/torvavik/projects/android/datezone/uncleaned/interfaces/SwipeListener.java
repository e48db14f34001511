/*
 * Receives a swipe on an ActivityViewHost with an int direction and returns a boolean.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.os.android.activities.ActivityViewHost;

public interface SwipeListener {
    public boolean onSwipeEvent(ActivityViewHost v, int direction);
}
