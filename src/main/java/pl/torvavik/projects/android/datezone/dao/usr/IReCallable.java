package pl.torvavik.projects.android.datezone.dao.usr;

import java.util.NoSuchElementException;

/**
 * Call bus of a user: callers queue requests for data (profile, lists, notifications, messages),
 * the code fetching the data reports it available by the request id and the bus calls the
 * request's caller back.
 *
 * @param <R> request type
 * @param <C> type of the container the requests are for
 */
public interface IReCallable<R, C> {

    /**
     * @throws NoSuchElementException when the request is not in the queue
     */
    boolean isAvailable(R request) throws NoSuchElementException;

    /**
     * Whether this very request is queued (its caller alive is checked too).
     */
    boolean isRequestInQueAlive(R requestToCheck);

    /**
     * Queues the request.
     *
     * @return the request id, -666 for a null request
     */
    int requestCall(R request);

    /**
     * Calls the request's caller back.
     *
     * @return true when the recall was done
     */
    boolean recall(R request);

    /**
     * Whether the request's caller is still alive (and, for an activity, not finishing).
     */
    boolean isRequestorAlive(R request);

    /**
     * Reports the data of the request id with the given subtype (-1 for none) available or not.
     */
    void available(boolean isAvailable, int requestId, int requestSubtypeId);

    /**
     * Reports the data of the request id available or not; the queued request's caller is called
     * back.
     */
    void available(boolean isAvailable, int requestId);

    /**
     * Marks the queued request of the same id and call reference as canceled.
     */
    void cancelCall(R request) throws NoSuchElementException;

    /**
     * Whether this very request is queued under its id.
     */
    boolean isRequestInQue(R requestToCheck, boolean checkCallerAlive);
}
