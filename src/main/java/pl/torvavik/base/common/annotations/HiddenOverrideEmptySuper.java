package pl.torvavik.base.common.annotations;

/**
 * Annotations for methods that are hiding some base method
 * where superclass is empty
 * (The method super call throws UnsupportedOperationException)
 * in android release
 */
public @interface HiddenOverrideEmptySuper {
}
