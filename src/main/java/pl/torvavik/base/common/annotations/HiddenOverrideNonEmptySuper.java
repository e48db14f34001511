package pl.torvavik.base.common.annotations;

/**
 * Annotations for methods that are hiding some base method
 * where superclass non empty
 * (The method super is called that not throws UnsupportedOperationException)
 * in android release
 */
public @interface HiddenOverrideNonEmptySuper {
}
