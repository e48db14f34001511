package pl.torvavik.base.common.annotations;

/**
 * Used to mark an executable item that overrides one
 * from the named interface.
 */
public @interface OverrideFromInterface {
    /**
     * Is an empty string when no interface is named.
     */
    String ifaceName() default "";
}
