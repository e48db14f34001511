/*
 * A preference fragment that passes its lifecycle events on to an optional OnCallbackListener.
 * onCreate and onResume are final: each calls super, then the subclass hook, then the listener, so
 * subclasses customize through onCallbackCreate and onCallbackResume. Preference binding and
 * unbinding go only to the listener. On attach, a SessionPreferenceActivity host is told about the
 * fragment.
 */
package pl.torvavik.projects.android.common.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.activities.preferences.SessionPreferenceActivity;
import pl.torvavik.base.common.annotations.HiddenOverride;

public class CallbackFragment extends PreferenceFragment {

    private OnCallbackListener callback;

    /**
     * Must be set before onCreate for the listener to receive the create event; passing null stops
     * all further events from reaching any listener.
     */
    public void setOnCallback(OnCallbackListener onCallback) {
        this.callback = onCallback;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The hook runs before the listener, so the listener sees any state the subclass sets up
        // here.
        onCallbackCreate(savedInstanceState); // what can go wrong? - final allows no overriding...
        if (callback!=null) callback.onCreate(this);
    }

    protected void onCallbackCreate(Bundle savedInstanceState) { /* hook for subclasses, called from onCreate before the callback is notified */ }

    @Override
    public final void onResume()
    {
        super.onResume();
        onCallbackResume(); // what can go wrong? - final allows no overriding...
        if (callback!=null) callback.onResume(this);
    }

    protected void onCallbackResume() { /* callback synchronization when fragment becomes visible */ }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Hosts of other types are skipped, so the cast below is only reached for a
        // SessionPreferenceActivity or one of its subclasses.
        if (context!=null && hasPrefActivity(context))
        {
            SessionPreferenceActivity a = (SessionPreferenceActivity)context;
            a.onCallbackFragmentAttached(this);
        }
    }

    private boolean hasPrefActivity(Object o) {
        // isAssignableFrom on the runtime class works like instanceof, and the explicit null check
        // makes it return false for null.
        return o!=null && SessionPreferenceActivity.class.isAssignableFrom(o.getClass());
    }

    @HiddenOverride
    @Override
    protected void onBindPreferences() { if (callback!=null) callback.onBindPreferences(this); }

    @HiddenOverride
    @Override
    protected void onUnbindPreferences() { if (callback!=null) callback.onUnBindPreferences(this);  }

     /**
      * A no-op listener to extend when only some of the four events are needed.
      */
     public static class EmptyCallbackListener implements OnCallbackListener
     {
        public EmptyCallbackListener() {}
        @Override
        public <C extends CallbackFragment> void onCreate(C fragment) {}
        @Override
        public <C extends CallbackFragment> void onResume(C fragment) {}
        @Override
        public <C extends CallbackFragment> void onBindPreferences(C fragment) {}
        @Override
        public <C extends CallbackFragment> void onUnBindPreferences(C fragment) {}
    }

    public interface OnCallbackListener
    {
        <C extends CallbackFragment> void onCreate(C fragment);
        <C extends CallbackFragment> void onResume(C fragment);
        <C extends CallbackFragment> void onBindPreferences(C fragment);
        <C extends CallbackFragment> void onUnBindPreferences(C fragment);
    }

}
