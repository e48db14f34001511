package pl.torvavik.base.android.utils.views;

/**
 * View id helpers.
 */
public final class UtilViews {

    private UtilViews() {
    }

    /**
     * A new id for a view made in code, unique in the process and never one of aapt's ids: the
     * family's one counter (UtilsViewsBase), so that ids made here never repeat the ids the main
     * views and hosts make there.
     *
     * @return the id
     */
    public static int generateViewId() {
        return UtilsViewsBase.generateViewId();
    }
}
