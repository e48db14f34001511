/*
 * Base adapter that keeps an item list and makes each created row clickable. onCreateViewHolder
 * gets the holder from the subclass's getViewHolder and attaches a click listener to its root
 * view. A click resolves the row's adapter position through the parent RecyclerView and passes the
 * adapter, holder, view and position to the registered listener, if there is one. Subclasses must
 * implement getViewHolder.
 */
package pl.torvavik.base.android.adapters.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public abstract class RecyclerClickableAdapter<VH extends RecyclerView.ViewHolder,I> extends RecyclerView.Adapter<VH> {

    private OnRecyclerViewItemClickListener<VH, I> _onClickListener;
    private List<I> _itemList;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<VH,I> onClickListener) {
        _onClickListener = onClickListener;
    }

    public OnRecyclerViewItemClickListener<VH, I> getOnClickListener() {
        return _onClickListener;
    }

    public List<I> getItemList() {
        return _itemList;
    }

    /**
     * Has no null guard; a null list throws here.
     */
    public I getItem(int position) {
        return _itemList.get(position);
    }

    public interface OnRecyclerViewItemClickListener<VH extends RecyclerView.ViewHolder,I> {
        void onRecyclerViewItemClicked(RecyclerClickableAdapter<VH,I> adapter, VH viewHolder, View view, int childAdapterPosition);
    }

    public RecyclerClickableAdapter(List<I> itemList) {
        this._itemList = itemList;

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final VH vh = getViewHolder(parent, viewType);
        // The listener is attached once, when the holder is created. The position is looked up at
        // click time, so it stays current after the row is rebound or moved.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                determineChildState(vh.itemView);
            }
        });
        return vh;
    }

    protected abstract VH getViewHolder(ViewGroup parent, int viewType);


    @Override
    public int getItemCount() {
        return _itemList.size();
    }


    /**
     * Acts only when the view's direct parent is a RecyclerView. The position and holder are taken
     * from that RecyclerView and passed on as they are.
     */
    private void determineChildState(View v) {
        ViewParent parent = v.getParent();
        if(parent!=null&& RecyclerView.class.isAssignableFrom(parent.getClass())) {
        RecyclerView recyclerView = (RecyclerView) parent;
            int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
            VH viewHolder = (VH) recyclerView.findViewHolderForAdapterPosition(childAdapterPosition);
            onRecyclerViewItemClickedInternal(this,viewHolder,v,childAdapterPosition);
        }
    }

    private void onRecyclerViewItemClickedInternal(RecyclerClickableAdapter<VH,I> clickableAdapter,VH viewHolder,View v
                                                   ,int childAdapterPosition){

        // Without a registered listener, clicks are ignored.
        if(_onClickListener!=null) {
            _onClickListener.onRecyclerViewItemClicked(clickableAdapter,viewHolder,v,childAdapterPosition);
        }
    }


}
