package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

/**
 * Caller of a request that gets its resource back when the request is served (see
 * RequestCallable.tryRecall). The request keeps the caller only weakly.
 *
 * @param <Q> type of the request that recalls
 * @param <R> type of the resource handed back
 */
public interface RecallListener<Q, R> {
    /**
     * @param what         the request that is served
     * @param resource     the resource it brings
     * @param fromProgress true when called while the request is still in progress
     * @return true when the caller consumed the recall, false when it rejected it
     */
    boolean onRecall(Q what, R resource, boolean fromProgress);
}
