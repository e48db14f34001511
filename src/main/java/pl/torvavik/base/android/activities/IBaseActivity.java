package pl.torvavik.base.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.annotation.Keep;

/**
 * An activity, or an object standing for one (fragments), of the base activities.
 */
@Keep
public interface IBaseActivity {

    /**
     * @return the activity, null when there is none (a detached fragment)
     */
    Activity getActivity();

    /**
     * @return the object as a context, null when there is none
     */
    Context asContext();

    /**
     * @return the window token of the activity
     */
    IBinder getToken();

    /**
     * The code the asker gets to act on behalf of the activity (session operations, finishing).
     *
     * @param asker the object asking
     * @param <A>   the asker type
     * @return the registered code
     */
    <A> int requestToGetActivityRegisteredCode(A asker);

    /**
     * Finishes the activity.
     */
    void finish();
}
