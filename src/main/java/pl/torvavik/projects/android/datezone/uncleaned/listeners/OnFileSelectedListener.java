package pl.torvavik.projects.android.datezone.uncleaned.listeners;

/**
 * Called by a file browser when the user picks a file.
 */
public interface OnFileSelectedListener {
    /**
     * @param currentFolder folder of the selected file, ending with "/"
     * @param name          bare name of the selected file
     */
    void onSelected(String currentFolder, String name);
}
