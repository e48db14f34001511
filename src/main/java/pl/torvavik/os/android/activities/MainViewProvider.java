package pl.torvavik.os.android.activities;

import pl.torvavik.base.android.activities.IActivity;

/**
 * Interfejs implementującu getter dla obiektów posiadające widok ActivityViewHost
 */
public interface MainViewProvider extends IActivity {
    /**
     * Gives the object hosting this activity's main view.
     */
    ActivityViewHost getMainView();
}
