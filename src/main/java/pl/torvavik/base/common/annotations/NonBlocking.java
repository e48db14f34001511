package pl.torvavik.base.common.annotations;

/**
 * Used to mark a method that is non-blocking.
 */
public @interface NonBlocking {
}
