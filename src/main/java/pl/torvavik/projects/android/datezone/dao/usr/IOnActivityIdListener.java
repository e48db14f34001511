package pl.torvavik.projects.android.datezone.dao.usr;

/**
 * Listener of the user panel's activity id (read from the panel's listen script): called when a
 * new id differs from the stored one.
 */
public interface IOnActivityIdListener {

    /**
     * @param id the new activity id
     */
    void onIdChanged(String id);
}
