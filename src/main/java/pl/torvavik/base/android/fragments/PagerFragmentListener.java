package pl.torvavik.base.android.fragments;

/**
 * A fragment of a pager, known by a unique id so pages can be told apart.
 *
 * @param <P> the fragment type
 */
public interface PagerFragmentListener<P> {

    /**
     * @return true once an id is assigned
     */
    boolean hasUID();

    /**
     * @return the id
     */
    long getUID();

    /**
     * Assigns the id unless one is assigned already.
     *
     * @param assignIfNone the id to assign
     * @return the id
     */
    long getUIDAssignIfNone(long assignIfNone);

    /**
     * @return true when the other fragment has the same id
     */
    boolean compare(P other);
}
