/*
 * Int operation kinds; Async and Synchronous default their type to UNKNOWN.
 */
package pl.torvavik.base.common.annotations;

/**
 * @hide
 */
public @interface SyncAsyncOpType {
    public static final int UNKNOWN = 0;
    public static final int IO = 1;
    public static final int NETWORK = 2;

}
