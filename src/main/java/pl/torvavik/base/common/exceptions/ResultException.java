package pl.torvavik.base.common.exceptions;

import java.io.IOException;
import java.util.List;

/**
 * Exception called and throwed when some
 * kind of result has to be send together as part of exception
 */
public class ResultException extends IOException {
    /** result value */
    private Object result;

    /**
     * Accepts only result value
     * @param result result object
     */
    public ResultException(Object result) {
        // The message is null, so getMessage of this exception returns null.
        this(null, result);
    }

    /**
     * Accepts message and result value
     * @param message message string
     * @param result result object
     */
    public ResultException(String message, Object result)
    {
        super(message);
        setResult(result);
    }

    /**
     * Set internal result value
     * @param result result to set
     * @return this
     */
    public ResultException setResult(Object result) {
        this.result = result;
        return this;
    }

    /**
     * Get the internal resukt value
     * @return internal result value
     */
    public Object getResult() {
        return result;
    }

    /**
     * Get result rfor the expecied result class
     * @param forClass class to look for
     * @param <T> type to look for
     * @return result for calss or null if not assignable
     */
    public <T> T getResultFor(Class<T> forClass) {
        // The check uses the runtime class of the stored value. A null result or a non-assignable
        // type gives null instead of a ClassCastException.
        return getResult() != null && forClass.isAssignableFrom(getResult().getClass()) ? (T) getResult() : null;
    }

    /**
     * Get result rfor the expecied result class
     * @param forClass class to look for
     * @param <T> type to look for
     * @return result for calss or null if not assignable
     */
    public <T> List<T> getResultForList(Class<T> forClass) {
        // Only the stored object is checked to be a List; the list elements are
        // not examined.
        return getResult() instanceof List ? (List<T>) getResult() : null;
    }
}
