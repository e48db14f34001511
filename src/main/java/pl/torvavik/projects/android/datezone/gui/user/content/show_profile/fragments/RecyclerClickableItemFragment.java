/*
 * Base for pager pages that show a RecyclerView whose rows report clicks back to the fragment.
 * onCreateView only inflates the layout. onUpdateFragment runs once the fragment is attached and
 * its view exists, and lazily sets the layout manager and the adapter from the two abstract
 * factories, registering the fragment itself as the click listener. Both are created only when
 * missing, so repeated updates keep the existing manager and adapter.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.adapters.recycler.RecyclerClickableAdapter;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

public abstract class RecyclerClickableItemFragment<VH extends RecyclerView.ViewHolder, I> extends NonUpdatablePagerFragment
        implements RecyclerClickableAdapter.OnRecyclerViewItemClickListener<VH, I> {

    /**
     * Called only when the RecyclerView has no layout manager yet, so it runs at most once per
     * view unless the manager is cleared.
     */
    protected abstract RecyclerView.LayoutManager getNewLayoutManager(Context context);

    /**
     * May return null; the view then gets a null adapter and no listener, so the next update calls
     * this factory again.
     */
    @Nullable
    protected abstract RecyclerClickableAdapter getNewRecyclerClickableAdapter(Context context, RecyclerView.LayoutManager layoutManager);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_layout, container, false);

    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        View view = getView();
        // Returns null before the view is created or after it is destroyed; onUpdateFragment
        // checks for this.
        return view != null ? (RecyclerView) view.findViewById(R.id.my_recycler_view) : null;
    }

    @Override
    public void onUpdateFragment(boolean forceUpdate, int reason) {
        if (isAttached()) {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                Context context = recyclerView.getContext();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    layoutManager = getNewLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                }

                RecyclerClickableAdapter adapter = (RecyclerClickableAdapter) recyclerView.getAdapter();
                if (adapter == null) {
                    // Receives either the manager already on the view or the one just created, so
                    // the adapter can be built to match it.
                    adapter = getNewRecyclerClickableAdapter(context, layoutManager);
                    if (adapter != null) {
                        adapter.setOnItemClickListener(this);
                    }
                    recyclerView.setAdapter(adapter);


                }
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to row clicks.
     */
    @Override
    public void onRecyclerViewItemClicked(RecyclerClickableAdapter<VH, I> clickableAdapter,
                                          VH holder, View view,
                                          int position) {

    }
}
