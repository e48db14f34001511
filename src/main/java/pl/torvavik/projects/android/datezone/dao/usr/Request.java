/*
 * Adds an optional subtype and id arithmetic to the base request. getId packs type and subtype
 * into one int by rotating the type by TYPE_SHIFT_BITS and XOR-ing in the subtype, and
 * getTypeFromId applies those steps in reverse order. asNewRequest wraps the request for another
 * resource type and forwards the wrapper's recall to a callback along with this original request.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;

public class Request<R> extends RequestCallable<R, Request, RecallListener<Request,R>> {

    private static final int TYPE_SHIFT_VALUE = 0xff;
    /**
     * 32 minus the leading-zero count that UtilsInt reports for 0xff; the id methods use it as
     * their rotation distance.
     */
    private static final int TYPE_SHIFT_BITS = 32 - new UtilsInt().leadingZerosInt(TYPE_SHIFT_VALUE);
    public static final int NO_ID = -0x29A;//-666
    public static final int NO_SUBTYPE = -1;
    private int _requestSubtype = NO_SUBTYPE;

    public Request(RecallListener<Request, R> caller, int requestType, RemainsType remains) {
        super(caller, requestType, remains);
    }

    public boolean hasSubType() {
        return _requestSubtype != NO_SUBTYPE;
    }

    public Request<R> setRequestSubtype(int requestSubtype) {
        _requestSubtype = requestSubtype;
        return this;
    }


    /**
     * getter subtype
     */
    public int getOriginalRequestSubType() {
        return _requestSubtype;
    }


    /**
     * we can get what type of request was made
     */
    public boolean containSubtype(final int subType) {
        // ORs the given subtype into this one, then reports whether rotating the result right by
        // 32 - TYPE_SHIFT_BITS leaves it unchanged.
        int subStrSubtype = subType | _requestSubtype;
        int circRight = UtilsInt.rotateCircRight(subStrSubtype, (32 - TYPE_SHIFT_BITS));
        return subStrSubtype == circRight;
    }

    /**
     * uzyskaj sub typ szukaj cel lub typ żądania
     */
    public int getSubOrType() {
        return (_requestSubtype != NO_SUBTYPE)?_requestSubtype:getRequestType();
    }

    /**
     * generate simple id for hashmap
     * @return id
     */
    public int getId() {
        return generateId(getRequestType(), getOriginalRequestSubType());
    }


    /**
     * some simple mathematics to get an id from type and subtype
     * @return rotated type xor subtype
     */
    public static int generateId(int type, int subType) {
        int circRight = UtilsInt.rotateCircRight(type, TYPE_SHIFT_BITS);
        return circRight ^ subType;
    }


    /**
     * some simple mathematics to get an id from type
     * @return -ID (~) from type
     */
    public static int generateId(int type) {
        int circRight = UtilsInt.rotateCircRight(type, TYPE_SHIFT_BITS);
        // Bitwise NOT equals minus the value minus one, so a rotated value of 5 gives -6.
        return ~circRight;
    }

    public static int getTypeFromId(int id, int subType) {
        // XOR with the same subType cancels the one applied in generateId, then the left rotation
        // by the same count follows.
        id ^= subType;
        return UtilsInt.rotateCircLeft(id, TYPE_SHIFT_BITS);
    }

    public static boolean inRange(int requestId) {
        // Accepts 0 to 254; 255 itself is outside the range.
        return requestId > -1 && requestId < 0xff;
    }

    public boolean isSameCaller(Request<R> requestToCheck) {
        RecallListener<Request, R> requestRICaller = null;
        // False when the other request is null, has no caller reference, or its caller has been
        // collected; otherwise the callers are compared with equals.
        WeakReference<RecallListener<Request, R>> callRef = requestToCheck != null ? requestToCheck.getCallRef() : null;
        if (callRef != null) {
            requestRICaller= callRef.get();
        }
        return (requestRICaller != null && requestRICaller.equals(getCaller()));
    }

    public interface IOnCallerForward<R> {
        boolean onCallForwarded(Request<R> oryginalRequest);
    }


    public <T extends RecallListener<Request, T>> Request<T> asNewRequest(Class<? extends T> asClass, final IOnCallerForward<R> iOnCallerForward) {
        // The wrapper keeps this request's type and remains. Its listener ignores what, resource
        // and fromProgress, and returns whatever iOnCallerForward returns for this original
        // request.
        Request<T> tRequest = new RequestWrapper<T>(new RecallListener<Request, T>() {
            @Override
            public boolean onRecall(Request what, T resource, boolean fromProgress) {
                return iOnCallerForward.onCallForwarded(Request.this);
            }
        }, getRequestType(), getRemains());
        return tRequest;
    }


    private class RequestWrapper<T extends RecallListener<Request, T>> extends Request<T> {

        /**
         * The base class keeps callers only through a WeakReference, so this strong reference
         * keeps the anonymous listener from asNewRequest reachable for as long as the wrapper is.
         */
        private final RecallListener<Request, T> _heldCaller;

        public RequestWrapper(RecallListener<Request, T> caller, int requestType, RemainsType remains) {
            super(caller, requestType, remains);
            _heldCaller = caller;
        }
    }
}
