package pl.torvavik.base.common.annotations;

/**
 * Annotation for unsafe items, described by the given values.
 */
public @interface Unsafe {
    /**
     * Has no default, so each use must supply the values.
     */
    String[] value() ;
}
