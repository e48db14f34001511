/*
 * Contract for a fragment that lives in a pager: it exposes its PagerHost and a settable position
 * index.
 */
package pl.torvavik.base.android.fragments;

import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

public interface PagerChildFragment<P extends PagerFragment> extends PagerFragmentListener<P> {
    PagerHost<P> getIPagered();
    int getPositionInPager();
    void setPositionInPager(int position);
}
