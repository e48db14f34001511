/*
 * Navigation fragment whose pager content is a single ContentFragment. The child list is built
 * once per instance and handed to the base class through returnFragmentsVector. The inflated view
 * is cached in a field, so a retained instance keeps the same children and view when it is
 * recreated.
 */
package pl.torvavik.projects.android.datezone.gui.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

public class NavContentFragment extends NavigationFragment
{
    /**
     * Null until the first onGuardCreateSuccess; after that it holds one ContentFragment.
     */
    private Vector<PagerFragment> fragments;
    /**
     * Cached root view, filled on the first onCreateView and returned from every later call.
     */
    private View contentView;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // to not mind on orientation change
        // just create children fragments on new instance
        // on retained instance (e.g. recreate) just leave it
        if (fragments == null) {
            fragments = new Vector<>();
            fragments.add(new ContentFragment());
        }

    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        return fragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only on the first call; later calls return the cached view, though super is
        // still called each time.
        if (contentView == null)
            contentView = inflater.inflate(R.layout.nav_content_fragment_layout, container, false);
        return contentView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public String onGetTitle(Context context) {
        // Returns null when there is no context.
        return context!=null?context.getResources().getString(R.string.nav_content_fragment_title):null;
    }
}
