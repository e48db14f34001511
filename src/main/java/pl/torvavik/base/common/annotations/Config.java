package pl.torvavik.base.common.annotations;

/**
 * @hide
 */
public @interface Config {
}
