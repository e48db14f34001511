package pl.torvavik.base.common.annotations.threads;

/**
 * Item marked with this annotation depends on thread caller stack
 * (ie {@link Class#newInstance()})
 *
 *
 * @hide
 */
public @interface CallerSensitive {
}
