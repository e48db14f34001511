/*
 * Builds the list of pager pages for the virtual currency section and caches it on the fragment.
 * The order depends on whether the current user's virtual currency account is set. Without an
 * account, the about and integration pages come first, followed by earn, disable-ads,
 * registered-events and exchange. With an account, those four come first and integration and about
 * move to the end.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

public class NavMyVirtualCurrencyFragment extends NavigationFragment {
    private Vector<PagerFragment> fragments;
    protected IVirtualCurrencyAccount getVirtualCurrencyAccount() {
        return getFragmentSessionManager().getCurrentUser().getVirtualCurrencyAccount();
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        // The vector is built only on the first call, so a later change in isAccountSet does not
        // reorder this instance's pages.
        if (fragments==null) {
            fragments = new Vector<>();
            if (!getVirtualCurrencyAccount().isAccountSet()) {
                fragments.add(new VirtualCurrencyAboutFragment());
                fragments.add(new VirtualCurrencyIntegrationFragment());
            }
            fragments.add(new VirtualCurrencyEarnFragment());
            fragments.add(new VirtualCurrencyDisableAdsFragment());
            fragments.add(new VirtualCurrencyRegisteredEventsFragment());
            fragments.add(new VirtualCurrencyExchangeFragment());
            if (getVirtualCurrencyAccount().isAccountSet()) {
                fragments.add(new VirtualCurrencyIntegrationFragment());
                fragments.add(new VirtualCurrencyAboutFragment());
            }
        }
        return fragments;
    }

    @Override
    public String onGetTitle(Context context) {
        // A null context gives a null title rather than an exception.
        return context!=null?
                context.getResources().getString(R.string.virtual_currency_fragment_title):null;
    }
}
