/*
 * Joins the laid-out-fragment listener and the root-fragment swapper, both typed to
 * UpdatableFragment, into one callback contract for the hosting activity.
 */
package pl.torvavik.projects.android.datezone.gui.content;

import pl.torvavik.base.android.fragments.ObserveLaidOutFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;

public interface ContentActivityCallbacks
        extends ObserveLaidOutFragment.OnFragmentLaidOutListener<UpdatableFragment>,
        RootFragmentSwapper<UpdatableFragment>
{
}
