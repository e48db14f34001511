package pl.torvavik.base.common.annotations.threads;

/**
 * Annotation for methods that are intended to
 * make a delay or pause
 *
 * @hide
 */
public @interface TimeOutThread {
}
