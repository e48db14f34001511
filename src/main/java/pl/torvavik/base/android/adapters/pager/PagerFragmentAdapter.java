/*
 * Pager adapter that links every one of its fragments to one PagerHost. The host given to the
 * constructor is set on each fragment of the initial vector, and on each fragment later passed to
 * addFragment or addFragments before the base adapter receives it. Page titles come from the
 * fragment itself, using the host's Context when there is a host. The remaining overrides only
 * defer to BasePagerFragment17Adapter.
 */
package pl.torvavik.base.android.adapters.pager;

import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Vector;

import pl.torvavik.base.android.adapters.BasePagerFragment17Adapter;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

public class PagerFragmentAdapter<P extends PagerFragment<P>> extends BasePagerFragment17Adapter<P>  {
    protected PagerHost<P> getIPagered() {
        return this._iPagered;
    }

    /**
     * May be null; fragments then get a null host and titles get a null context.
     */
    private final PagerHost<P> _iPagered;

    public PagerFragmentAdapter(@Nullable PagerHost<P> iPagered,
                                @NonNull FragmentManager fm,
                                @Nullable Vector<P> pagerFragmentsVector) {
        super(fm, pagerFragmentsVector);
        getLogger().debug("CREATING (PAGERED) PAGER ADAPTER");
        this._iPagered = iPagered;
        // A null vector is still handed to the base constructor; only the host linking is skipped.
        if (pagerFragmentsVector != null) {
            getLogger().debug("Given paged fragment vector is valid. Setting " +
                    "vector fragments parent...");
            for (P baseFragmentVector : pagerFragmentsVector) {
                baseFragmentVector.setPagered(iPagered);
            }
        } else {
            getLogger().debug("Given paged fragment vector is null. Skipping to set each vectors element (pager fragments) parent...");
        }
        getLogger().debug("CREATING (PAGERED) PAGER ADAPTER - DONE");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when getItem returns null for this position.
        Context context = this._iPagered!=null ? this._iPagered.getContext() : null;
        P item = getItem(position);
        return item != null ? item.getTitle(context) : null;
    }

    @Override
    public boolean removeFragment(P pf) {
        return super.removeFragment(pf);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }



    @Override
    @Nullable
    public P getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void addFragment(P pagerFragment, int newPagerFragmentPosition, boolean pushFirst) {
        // The host is set before the base call so the fragment already has it when stored.
        setIPagered(pagerFragment);
        super.addFragment(pagerFragment, newPagerFragmentPosition, pushFirst);
    }

    @Override
    public void addFragments(Vector<P> fragmentVector, boolean replaceContents) {
        setIPagered(fragmentVector);
        super.addFragments(fragmentVector, replaceContents);
    }

    /**
     * Unlike the constructor, a null vector is not checked here; the for-each throws
     * NullPointerException.
     */
    protected void setIPagered(Vector<P> fragmentVector) {
        for(P pf : fragmentVector) {
            setIPagered(pf);
        }
    }

    protected void setIPagered(P pagerFragment) {
        // Null fragments are skipped without error.
        if (pagerFragment != null) {
            pagerFragment.setPagered(getIPagered());
        }

    }

}
