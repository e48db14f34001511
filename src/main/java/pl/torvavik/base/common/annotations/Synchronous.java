package pl.torvavik.base.common.annotations;

/**
 * Used to mark a method that is synchronous.
 */
public @interface Synchronous {
    /**
     * Defaults to UNKNOWN when no operation type is given.
     */
    @SyncAsyncOpType
    public int type() default SyncAsyncOpType.UNKNOWN;
}
