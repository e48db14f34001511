package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Fragment;
import android.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * FragmentManager standing in for a fragment that lives inside another (host) fragment. Its
 * transactions (CompatFragmentTransaction) forward their work to the host fragment's own
 * FragmentManager, which getHostFragment gives access to.
 * <p>
 * The host is held weakly, so the manager does not keep a destroyed fragment alive; once it is
 * collected getHostFragment returns null and the forwarded work is skipped.
 *
 * @param <H> type of the host fragment
 * @param <F> type of the FragmentManager the transactions are created for
 */
public abstract class CompatFragmentManager<H extends Fragment, F extends FragmentManager> extends FragmentManager {

    private final WeakReference<H> _hostFragmentRef;

    public CompatFragmentManager(H hostFragment) {
        _hostFragmentRef = new WeakReference<>(hostFragment);
    }

    /**
     * @return the host fragment, or null when none was given or it has been collected
     */
    public H getHostFragment() {
        return _hostFragmentRef.get();
    }
}
