package pl.torvavik.base.common.annotations;

/**
 * Annotations for methods that are hiding some base method
 * in android release
 */
public @interface HiddenOverride {
}
