package pl.torvavik.base.common.annotations.threads;

/**
 * Annotation for methods that can execute
 * in the boot process before the looper is started,
 * or in the app thread.
 */
public @interface HandlingThreadOrBoot {
}
