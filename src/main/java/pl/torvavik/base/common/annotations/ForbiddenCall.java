package pl.torvavik.base.common.annotations;

/**
 * Annotation for calls that are forbidden.
 */
public @interface ForbiddenCall {
    /**
     * Has no default, so each use must supply it. An empty array is still accepted.
     */
    String[] value();
}
