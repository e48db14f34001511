package pl.torvavik.base.common.annotations;

/**
 * Used to mark a method that is asynchronous.
 */
public @interface Async {
    /**
     * Takes SyncAsyncOpType values and defaults to UNKNOWN (0) when omitted.
     */
    @SyncAsyncOpType
    public int type() default SyncAsyncOpType.UNKNOWN;
}
