package pl.torvavik.base.common.annotations.threads;

/**
 * Item marked with this annotation can execute on ANY thread
 * no matter is UI thread
 *
 * @hide
 */
public @interface VaryThread {
}
