package pl.torvavik.projects.android.datezone.fragments;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

/**
 * The type Virtual currency fragment.
 */
public abstract class VirtualCurrencyFragment extends PagerFragment {

    /**
     * Gets virtual currency account.
     *
     * @return the virtual currency account
     */
    protected IVirtualCurrencyAccount getVirtualCurrencyAccount() {
        // Assumes the session manager and its current user are non-null; only the account itself
        // may be null.
        return getFragmentSessionManager().getCurrentUser().getVirtualCurrencyAccount();
    }

    /**
     * Has virtual currency account set boolean.
     *
     * @return the boolean
     */
    protected boolean hasVirtualCurrencyAccountSet() {
        return getVirtualCurrencyAccount() != null;
    }

    /**
     * Is virtual currency account set.
     *
     * @return the boolean
     */
    protected boolean isVirtualCurrencyAccountSet() {
        // The null check runs first, so isAccountSet is only called on an existing account, which
        // is fetched twice.
        return hasVirtualCurrencyAccountSet() && getVirtualCurrencyAccount().isAccountSet();
    }

}
