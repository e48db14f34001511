package pl.torvavik.projects.android.datezone.uncleaned.listeners;

/**
 * Called by a file browser after it has opened another folder.
 */
public interface OnPathChangedListener {
    /**
     * @param path the new folder, ending with "/"
     */
    void onChanged(String path);
}
