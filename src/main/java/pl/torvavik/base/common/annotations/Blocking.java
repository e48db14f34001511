package pl.torvavik.base.common.annotations;

/**
 * Used to mark a method that is blocking.
 *
 */
public @interface Blocking {
}
