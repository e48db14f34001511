package pl.torvavik.base.common.annotations.threads;

/**
 * Item marked with this annotation can execute only in UI thread
 *
 * @hide
 */
public @interface MainThread {
}
