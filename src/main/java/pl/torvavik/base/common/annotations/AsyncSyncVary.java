package pl.torvavik.base.common.annotations;

/**
 * Annotation to classify async/sync settings related to another method or variable.
 */
public @interface AsyncSyncVary {
    /**
     * Both default to "none" when no related item is given.
     */
    String method() default "none";
    String variable() default "none";
}
