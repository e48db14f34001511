/*
 * Declares the contract for a view that holds settings, a life count, a points count and mission
 * objectives, and that can restore its state. Listener interfaces report creation, finish and data
 * changes for a rotator and for impactors. IImpactor describes a moving object with a position,
 * target, radius, colour and collision flags, and IRotator describes a set of rotating elements
 * with centre, radii, colours and collision detection against an impactor.
 */
package pl.torvavik.projects.android.common.tor.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import pl.torvavik.os.settings.ISettings;

@Keep
public interface IRotatorView {

    /**
     * Int constants 0, 1 and 2 for what the view is waiting for: nothing, an additional life, or
     * exit.
     */
    @Keep
    @interface IAwaitState {
        int AWAIT_NONE = 0;
        int AWAIT_ADDITIONAL_LIVE = 1;
        int AWAIT_EXIT = 2;
    }

    void setSettings(ISettings settings);

    void setLayoutParams(ViewGroup.LayoutParams params);

    ISettings getSettings();

    void setLifeView(int amount);

    int getPointsCount();

    void setMissionObjectives(int objectives_needed);

    void restoreState();

    void setOnRotatory(OnRotatory onRotator);

    void setId(int i);

    Context getContext();

    @Keep
    interface OnRotatory {
        void onCreated(IRotator rotator);

        void onFinished(IRotator rotator);

        void onDataChanged(IRotator rotator);
    }

    @Keep
    interface OnImpactor {
        void onCreated(IImpactor impactor);

        /**
         * Unlike the other callbacks, onFinished returns a boolean, so the listener can hand a
         * result back to whoever reports the finish.
         */
        boolean onFinished(IImpactor impactor);

        void onEnd(IImpactor impactor);

        void onDataChanged(IImpactor impactor);
    }

    /**
     * Default impactor or rotator speed period, 3000 ms, given as a long so it can be used
     * directly as a millisecond delay.
     */
    long DEFAULT_VELOCITY_MS = 3000;

    /**
     * Delay before ending, also 3000 ms.
     */
    long DEFAULT_END_DELAY_MS = 3000;

    /**
     * Marker for "no colour". 0x7fffffff equals Integer.MAX_VALUE, so callers compare colour ints
     * against this exact value.
     */
    int DEFAULT_NO_COLOR = 0x7fffffff;

    @Keep
    interface IImpactor {

        int getEndFlag();

        boolean crossedBarrier();

        void setCrossedBarrier(boolean crossed);

        void moveToTarget(int target);

        boolean isColorMissed();

        void setMissedColor(boolean missed);

        boolean isFinishedY();

        void setY(int y);

        void reset();

        /**
         * This overload takes the minimum y for colour checks and whether the impactor starts in
         * the missed state, instead of the defaults used by reset().
         */
        void reset(int min_color_y, boolean missed_start);

        int distanceLeftY();

        void setTargetRadius(int radius);

        void decreaseRadius();

        void increaseRadius();

        int getCurrentColor();

        int getRadius();

        boolean isStarted();

        void setStarted(boolean started);

        boolean horizonReached();

        void storeCurrentFlag(boolean target_is_current);

        boolean isCollided();

        void setCollided(boolean crossed);

        void setOrg(int x, int y);

        void setTarget(int x, int y);

        long getImpactorVelocity();

        int getTargetY();

        int getY();

        int getX();
    }

    @Keep
    interface IRotator {
        void rotate(int degrees, int steps);

        int[] get();

        int getX();

        int getY();

        void setCenter(int x, int y);

        int getCount();

        boolean hasMore();

        boolean isInRange(int deg);

        void reset(int deg, int radius);

        int getColorInt(int deg);

        boolean exist(int i);

        int getX(int i);

        int getY(int i);

        int getRadius();

        int getRadius(int i);

        void reset(int i);

        int getHalfRadius();

        void reset();

        int getLeftToPlace();

        int getLeft();

        boolean collided(int index);

        /**
         * The second argument says whether the impactor is aligned on a colour, so the
         * implementation can treat a hit on a coloured element differently.
         */
        boolean detectCollision(IImpactor impactor, boolean aligned_impactor_on_color);

        void addRotator(int deg);

        /**
         * Adds an element at the given angle with an explicit radius and offset. The one-argument
         * overload takes only the angle.
         */
        void addRotator(int deg, int radius, int offset);

        void increaseVelocity();

        long getVelocity();

        boolean isAlive();

        int getUnCollidedColor();
    }
}
