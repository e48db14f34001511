package pl.torvavik.base.common.annotations.threads;

/**
 * Annotation to point and or wait with thread.
 *
 */
public @interface TimerThread {
    /**
     * Defaults to "unknown" when no thread name is given.
     */
    String name() default "unknown";
}
