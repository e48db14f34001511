/*
 * Base for dialog click listeners that need the hosting context. It keeps the context and, when
 * that context is an Activity, also keeps it as the activity that subclasses reach through
 * getActivity. The no-argument constructor leaves both fields null.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public abstract class ExtendedOnClickListener implements
        DialogInterface.OnClickListener {

    private Activity _activity;
    @SuppressWarnings("unused")
	private Context _context;

    public Activity getActivity() throws NullPointerException {
        // Returns null when no Activity context was supplied.
        return _activity;
    }

    public void setActivity(Context ctx) {
        // ctx must be non-null, since getClass is called on it; setContext guards this. A context
        // that is not an Activity keeps the previously stored activity.
        if(Activity.class.isAssignableFrom(ctx.getClass())) {
            _activity = (Activity) ctx;
        }
    }

    public void setContext(Context ctx) {
        if (ctx != null) {
            _context = ctx;
            setActivity(ctx);
        }
    }

    public ExtendedOnClickListener(Context ctx) {
        setContext(ctx);
    }

    public ExtendedOnClickListener() {
        this(null);
    }
}
