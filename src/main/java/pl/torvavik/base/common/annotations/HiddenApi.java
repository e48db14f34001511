package pl.torvavik.base.common.annotations;

/**
 * kind and type have no default and must be set. Both version bounds are -1 when they are not
 * given.
 */
public @interface HiddenApi {

    /**
     *  Min api version when item is available
     */
    int versionMin() default -1;

    /**
     * Max api version when item is available
     */
    int versionMax() default -1;
    /**
     *  ITEM kind.See {@link pl.torvavik.base.common.annotations.language.components.Type.Kind}
     */
    @pl.torvavik.base.common.annotations.language.components.Type.Kind String kind();

    /**
     *  ITEM type as {@link pl.torvavik.base.common.annotations.language.components.Type.Field}
     */
    @pl.torvavik.base.common.annotations.language.components.Type.Field String type();

    /**
     * declaring class name
     */
    String declaredIn() default "";

    /**
     * Access as {@link pl.torvavik.base.common.annotations.language.components.Type.Access} flags
     */
    int[] access() default {
            // The default lists protected only. Give several Access flags to list more.
            pl.torvavik.base.common.annotations.language.components.Type.Access.ACC_PROTECTED
    };
}
