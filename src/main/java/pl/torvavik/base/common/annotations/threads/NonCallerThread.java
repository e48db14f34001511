package pl.torvavik.base.common.annotations.threads;

/**
 * Item is required to run on a thread other than the caller's,
 * so the method can only be executed on the
 * thread that runs the run method, not the constructor
 *
 * @hide
 */
public @interface NonCallerThread {
}
