/*
 * Base for requests that deliver a resource back to a caller. The caller is held only through a
 * WeakReference, so once it is collected getCaller returns null and tryRecall skips delivery. A
 * remains type decides whether the request can be canceled, and each tryRecall bumps a dispatch
 * counter. Equality and hashing combine the cancel flag, remains type, request type and the
 * identity of the live caller.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.lang.ref.WeakReference;

import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;

public abstract class RequestCallable<R,RQ extends RequestCallable,IC extends RecallListener<RQ,R>> {

    private int _dispatchedCounter;
    private RemainsType _remains;
    private boolean _canceled;
    private boolean _requestProgress;
    private WeakReference<IC> _callerRef;
    private int _requestType;
    private boolean _available;

    public void setRequestProgress(boolean requestProgress) {
        _requestProgress = requestProgress;
    }

    public boolean requestedProgress() {
        return _requestProgress;
    }

    public boolean isAvailable() {
        return _available;
    }

    public void setAvailable(boolean isAvaliable) {
        _available = isAvaliable;
    }

    public void setRemains(RemainsType remainsType) {
        _remains = remainsType;
    }

    public RemainsType getRemains() {
        return _remains;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public void setCanceled(boolean canceled) throws UnsupportedOperationException {
        // PERSISTENT requests refuse any change to the cancel flag, even setting it to false.
        if (_remains.equals(RemainsType.PERSISTENT)) {
            throw new UnsupportedOperationException("Recallable is PERSISTENT - can't be canceled");
        } else {
            _canceled = canceled;
        }
    }

    private int getDispatchedCounter() {
        return _dispatchedCounter;
    }

    private boolean alreadyDispatched() {
        return _dispatchedCounter > 0;
    }

    /**
     * try to recall
     *
     * @param resource object r
     * @return false if the caller rejected the recall, true otherwise
     */
    public boolean tryRecall(R resource, boolean isProgress) {
        IC caller = null;
        // Stays true when there is no caller, so a collected caller reads as consumed.
        boolean consumed = true;
        try {
            caller = getCaller();
            if (caller != null)
                consumed = caller.onRecall((RQ) this, resource, isProgress);
            return consumed;
        } finally {
            // In finally, so the count rises even when onRecall throws.
            _dispatchedCounter += 1;
        }
    }

    public RequestCallable<R,RQ,IC> setCaller(IC caller) {
        // Each call replaces the reference; the caller itself is not held strongly.
        _callerRef = new WeakReference<IC>(caller);
        return this;
    }

    public RequestCallable<R,RQ,IC> setType(int requestType) {
        _requestType = requestType;
        return this;
    }

    public WeakReference<IC> getCallRef() {
        return _callerRef;
    }

    public IC getCaller() {
        WeakReference<IC> cr = getCallRef();
        return cr != null ? cr.get() : null;
    }

    boolean isCallerAlive() {
        return getCaller() != null;
    }

    public int getRequestType() {
        return _requestType;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else if (o instanceof RequestCallable) {
            RequestCallable<R,RQ,IC> that = (RequestCallable<R,RQ,IC>) (o);
            // Two distinct requests are equal only when both callers are still reachable and are
            // the same object.
            boolean cCs = (_canceled == that._canceled) && (_remains == that._remains)
                    && (_requestType == that._requestType);
            if(cCs) {
                IC c = _callerRef.get();
                RecallListener iCaller = that._callerRef.get();
                result = c != null && iCaller != null && c.getClass().equals(iCaller.getClass());
                result = result && c == iCaller;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = _remains.hashCode();

        result = 31 * result + (_canceled ? 1 : 0);
        result = 31 * result + _requestType;
        // Uses the caller's identity hash to match the == comparison in equals; a collected caller
        // contributes System.identityHashCode(null), which is 0.
        result = 31 * result + System.identityHashCode(_callerRef.get());
        return result;
    }

    public enum RemainsType {
        PERSISTENT,
        CYCLIC,
        SINGLE,
        CANCELABLE
    }

    public RequestCallable(IC caller, int requestType,RemainsType remains) {
        // Fields are set in the order caller, type, remains; the canceled, available and progress
        // flags start false.
        setCaller(caller);
        setType(requestType);
        setRemains(remains);
    }
}
