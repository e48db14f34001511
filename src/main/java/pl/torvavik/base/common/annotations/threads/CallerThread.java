package pl.torvavik.base.common.annotations.threads;

/**
 * Item is required to run like in {@link android.os.Handler}.
 * so the method can only be executed on the
 * thread that creates the Handler in its constructor
 *
 * @hide
 */
public @interface CallerThread {
}
