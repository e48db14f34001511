package pl.torvavik.os.android.threads;

import pl.torvavik.base.common.annotations.threads.HandlingThreadOrBoot;

/**
 * Interface for listening boot events.
 */
public interface BootListener {
    /**
     * Inits after boot.
     *
     * @param bootThread the boot thread
     */
    @HandlingThreadOrBoot
    void onInitialized(BootThread bootThread);

    /**
     * De initializes after boot thread.
     *
     * @param bootThread the boot thread
     */
    void onDeinitialized(BootThread bootThread);
}
