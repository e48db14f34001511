/*
 * Opens a user profile by name on click by posting a ShowProfileByName task, built from the stored
 * context and name, to the clicked view's message queue.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class OpenUserProfileByName implements View.OnClickListener {
    /**
     * The context is held weakly, so getContext returns null once it has been collected, and that
     * null is then handed to ShowProfileByName.
     */
    private final WeakReference<Context>  _contextRef;
    private final String _profileName;
    protected Context getContext(){
        return _contextRef!=null ? _contextRef.get():null;
    }

    public OpenUserProfileByName(Context context, String name) {
        this._contextRef =  new WeakReference<Context>(context);
        this._profileName = name;
    }

    @Override
    public void onClick(View view){
        view.post(
                new ShowProfileByName(
                        getContext(), _profileName
                )
        );
    }
}
