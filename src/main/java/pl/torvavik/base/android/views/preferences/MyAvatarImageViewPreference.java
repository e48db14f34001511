/*
 * Shows the session user's avatar in a preference list and refreshes it when a related preference
 * changes or when a picked image comes back from an activity. The image always comes from the
 * AvatarLoader of the session manager's current user. onBindView asks it for a drawable, and
 * onPreferenceChange tells it the source changed to an integer state, then rebinds when the loader
 * calls back. onActivityResult passes it a picked Uri. onAttachedToActivity registers this object
 * as the change listener of the preference named by getDependency, and as an activity-result
 * listener when that preference's context is an AvatarPreferenceActivity. notifyChanged posts the
 * rebind to the row view or to the activity's UI thread.
 */
package pl.torvavik.base.android.views.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.preferences.ExtendedPreferenceActivity;
import pl.torvavik.base.android.views.AspectRatioImageView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.managers.sessions.AvatarLoader;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtendedPreferenceManager;

public class MyAvatarImageViewPreference extends Preference  implements Preference.OnPreferenceChangeListener ,ExtendedPreferenceManager.OnActivityResultListener  {


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }
    /**
     * The row view from onCreateView, kept so notifyChanged can post to it and the loader
     * callbacks can find the image view; it is null until the first onCreateView.
     */
    private View _view;
    /**
     * Null when a constructor without a session manager was used, until setSessionManager supplies
     * one; while null, no avatar is loaded or shown.
     */
    private ISessionManager _sessionManager;

    public void setSessionManager(ISessionManager sessionManager) {
        this._sessionManager = sessionManager;
    }

    public MyAvatarImageViewPreference(Context context, ISessionManager sessionManager, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        _sessionManager = sessionManager;
        setLayoutResource(R.layout.image_view_preference);
        init(context, attrs);
        setPersistent(false);
    }

    public MyAvatarImageViewPreference(Context context, ISessionManager sessionManager, AttributeSet attrs) {
        this(context,sessionManager, attrs, 0);
    }


    public MyAvatarImageViewPreference(Context context,ISessionManager sessionManager) {
        this(context,sessionManager, null);
    }
    public MyAvatarImageViewPreference(Context context, AttributeSet attrs,
                                       int defStyle) {
        this(context,null, attrs, defStyle);
    }

    public MyAvatarImageViewPreference(Context context, AttributeSet attrs) {
        this(context ,null, attrs, 0);
    }

    public MyAvatarImageViewPreference(Context context) {
        this(context,null, null,0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imageViewPreference);
        a.getResourceId(R.styleable.imageViewPreference_imageViewState, 0);
        a.recycle();
    }


    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Passing true asks for a restore on every attach; the image itself is fetched later in
        // onBindView.
        onSetInitialValue(true, null);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        String dependency = getDependency();
        // Both registrations depend on the preference named by getDependency: if none is found,
        // neither listener is registered.
        Preference preference = findPreferenceInHierarchy(dependency);
        if(preference != null){
            preference.setOnPreferenceChangeListener(this);
        }
        Context context = preference != null ? preference.getContext() : null;
        if(context != null) {
            // The cast happens only after this type check, so other contexts are skipped without a
            // ClassCastException.
            if (AvatarPreferenceActivity.class.isAssignableFrom(context.getClass())) {
                AvatarPreferenceActivity activity = (AvatarPreferenceActivity) context;
                activity.getExtendedPreferenceManager().registerOnActivityResultListener(this);
            }
        }
    }


    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);

    }

    private AspectRatioImageView getAvatarView(View rootView) {

        // Returns null for a null root view instead of searching.
        return rootView != null ? (AspectRatioImageView) rootView.findViewById(R.id.imageView) : null;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        AspectRatioImageView imageView = getAvatarView(view);
        Drawable aDr = getAvatarDrawable(imageView);
        imageView.setDominantMeasurement(0);
        imageView.setImageDrawable(aDr);
        // CENTER_INSIDE with adjustViewBounds scales a large image down to fit without cropping
        // and lets the view take the image's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }


    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }


    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        getLogger().error("CALLED SET INITIAL");
        if (restoreValue) {
            String dependency = getDependency();
            Preference preference = findPreferenceInHierarchy(dependency);

        }
    }


    /**
     * Returns null when the context is not an ExtendedPreferenceActivity.
     */
    private ExtendedPreferenceManager getExtendedPreferenceManager() {
        Context context = getContext();
        ExtendedPreferenceManager epm = null;
        if (ExtendedPreferenceActivity.class.isAssignableFrom(context.getClass())) {
            ExtendedPreferenceActivity eActivity = ((ExtendedPreferenceActivity) context);
            epm = eActivity.getExtendedPreferenceManager();
        }
        return epm;
    }

    /**
     * Invalidates the cached view, if any, and then runs the default change notification so the
     * preference list is rebound.
     */
    private Runnable notify = new Runnable() {
        @Override
        public void run() {
            if (_view != null) {
                _view.invalidate();
            }
            // Calls Preference.notifyChanged directly, because calling this class's notifyChanged
            // would post this runnable again and loop.
            MyAvatarImageViewPreference.super.notifyChanged();
        }
    };

    @Override
    protected void notifyChanged() {
        try {
            // A null _view throws here, and that exception is what selects the fallback below.
            _view.post(notify);
        } catch (NullPointerException ex) {
            // view not created yet, fall back to the activity's UI thread
            Context context = getContext();
            if (context != null && Activity.class.isAssignableFrom(context.getClass())) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(notify);
            } else {
                // With a context that is not an activity, the notification runs on the calling
                // thread.
                super.notifyChanged();
            }
        }

    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // Cached so later notifications and loader callbacks use the most recently created row
        // view.
        _view = super.onCreateView(parent);
        return _view;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Integer intAvatarState =  null ;
        // The new value may be an Integer or a String of digits; for example "2" becomes 2, while
        // a non-numeric String throws NumberFormatException.
        if(newValue != null && (Integer.class.isAssignableFrom(newValue.getClass()))){
             intAvatarState = ((Integer)newValue);
        }else {
            intAvatarState = Integer.valueOf((String) newValue);
        }

        // Without a session manager, or if the user has no avatar loader, nothing reloads and only
        // a warning is logged.
        AvatarLoader aRef = _sessionManager != null ? _sessionManager.getCurrentUser().getAvatar() : null;
        if(aRef != null) {

            aRef.notifySourceChanged(new AvatarLoader.AvatarCallback() {
                @Override
                public boolean onAvatarReady(Drawable drawable) {
                // Rebinds once the loader reports the avatar is ready, so onBindView fetches the
                // new drawable.
                MyAvatarImageViewPreference.this.notifyChanged();
                    return false;
                }

                @Override
                public Activity getActivity() {
                    Context context = MyAvatarImageViewPreference.this.getContext();
                    // A context that is not an activity gives the loader a null activity.
                    context  = Activity.class.isAssignableFrom(context.getClass()) ? ((Activity)context): null;
                    return (Activity)context;
                }

                @Override
                public ImageView getImageView() {

                    // Null until the row view has been created.
                    return _view != null  ? MyAvatarImageViewPreference.this.getAvatarView(_view) : null;
                }

                @Override
                public ISessionManager getSessionManager() {
                    return _sessionManager;
                }
            }, intAvatarState);
        } else {
            getLogger().warn("Can't execute onPreferenceChanged avatar ref is null!");
        }


        // Returning true lets the other preference keep its new value, whether or not the avatar
        // reload ran.
        return true;
    }

    /**
     * Delegates to the current user's loader with the target view; it returns null without a
     * session manager or loader.
     */
    public Drawable getAvatarDrawable(ImageView v){

        AvatarLoader aRef = _sessionManager != null ? _sessionManager.getCurrentUser().getAvatar() : null;
        Drawable drawable = null;
        if(aRef != null){
            drawable = aRef.getAvatarDrawable(v);
        }
        return  drawable;
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        AvatarLoader aRef = _sessionManager != null ? _sessionManager.getCurrentUser().getAvatar() : null;
        // Only one request code is handled; any other falls through and still returns true.
        switch (requestCode){
            case 11:{
                if(resultCode  == Activity.RESULT_OK) {
                    Intent returnIntent = data;
                    // A cancelled result or missing data leaves uri null, and that null is still
                    // passed to the loader below.
                    uri = (returnIntent != null) ?  uri = returnIntent.getData() : null;

                }
                // If no view was created yet, _view is null and the loader gets a null image view.
                AspectRatioImageView imageView = getAvatarView(_view);
                if(aRef != null){
                    aRef.setAvatarFromUri(getContext(),uri,imageView);
                }
                break;
            }

        }
        return true;
    }
}
