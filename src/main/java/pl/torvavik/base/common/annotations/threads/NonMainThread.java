package pl.torvavik.base.common.annotations.threads;

/**
 * Item marked with this annotation can execute only in simple or looper thread
 * except UI app thread
 *
 * @hide
 */
public @interface NonMainThread {
}
