package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

/**
 * A fragment whose content can be updated on request. The reason tells where the request came
 * from (2: the update menu item, 3: a swipe refresh).
 */
public interface FragmentUpdateListener {
    void onUpdateFragment(boolean isForceUpdate, int reason);
    void onUpdateFragmentDone(boolean isForceUpdate, int reason);

    /**
     * @return true to show the update item in the options menu
     */
    boolean showForceUpdateButton();
}
