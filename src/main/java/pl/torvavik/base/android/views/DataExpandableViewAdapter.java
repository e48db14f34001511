/*
 * Adapts an ordered map of key-to-view pairs into an ExpandableListAdapter in which each map entry
 * is one group with a single child. The key supplies the group header: a key that is a View is
 * shown as it is, while a String or an Integer string resource becomes text in an inflated header,
 * and each header is built once per position and cached. Each value view is shown inside a
 * ViewWrapper, a LinearLayout that records its group and child positions and the list it serves,
 * so it can expand or collapse its own group. The constructor wraps the values up front and
 * getChildView later reuses that wrapper, so a value view must not already sit in any other kind
 * of parent.
 */
package pl.torvavik.base.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.settings.IExtDrawable;

/**
 * T is the group key and V the child view; the adapter reads the caller's map directly on each
 * call rather than keeping its own copy.
 */
@Keep
public class DataExpandableViewAdapter<T,V extends View> implements ExpandableListAdapter {


    @Keep
    public DataExpandableViewAdapter(Context context, IndexedLinkedHashMap<T, V> viewMap) {
        // Passes a null IOnParent, so wrappers are made without any callback.
        this(context,viewMap,null);
    }

    @Keep
    private void wrapProvidedMap(Context ctx, IndexedLinkedHashMap<T, V> viewMap, IOnParent<V> iOnParentView) {

        // A null map or context leaves the views unwrapped; getChildInternal then wraps them on
        // demand.
        if(!UtilsObjects.nonNull(viewMap) || !UtilsObjects.nonNull(ctx)) return;
        Set<Map.Entry<T, V>> entries = viewMap.entrySet();
        for (Map.Entry<T, V> e : entries) {
            if(UtilsObjects.nonNull(e)) {
                V entry = e.getValue();
                try {
                    // Throws IllegalStateException when the view sits in a parent that is not a
                    // ViewWrapper, which lands in the catch below and skips this entry.
                    preconditionParent(entry);
                    ViewWrapper viewWrapper = new ViewWrapper(ctx);
                    int id = UtilsViewsBase.generateViewId();
                    viewWrapper.setId(id);
                    if (UtilsObjects.nonNull(iOnParentView)) {
                        // Runs before the view is added, so the callback gets the still empty
                        // wrapper.
                        iOnParentView.onNewParent(viewWrapper, entry);
                    }
                    // addView also throws IllegalStateException when the view already has a
                    // parent, for example an existing ViewWrapper, and the same catch absorbs it.
                    viewWrapper.addView(entry);
                }catch (IllegalStateException ise){
                    // views already held by a parent that is not a ViewWrapper are skipped
                }
            }
        }
    }

    /**
     * Theme for generated text headers; it is read only when a header is first built, so it has no
     * effect on headers already cached.
     */
    private IExtDrawable _groupBgExtDrawable;

    /**
     * Told by ViewWrapper.trackParent when the stored list changes; oldParent is null on the first
     * assignment.
     */
    @Keep
    public interface IOnParentView{
        @Keep
        void onParentChanged(ViewGroup oldParent, ViewGroup newParent);
    }

    @Keep
    public DataExpandableViewAdapter<T,V> setGroupExtDrawable(IExtDrawable extDrawable){
        _groupBgExtDrawable = extDrawable;
        return this;
    }

    /**
     * Container between the list and each value view; it holds group and child positions (-1 when
     * unset) and a separately stored list reference used for expand and collapse, independent of
     * Android's own getParent().
     */
    @Keep
    protected class ViewWrapper extends LinearLayout {

        private int _positionInGroup = POSITION_UNSET;
        private int _groupPosition = GROUP_UNSET;
        private IOnParentView _onParentViewListener;
        private ViewGroup _parent;

        @Keep
        public ViewWrapper(Context context) {
            // Wrapper with no list and both positions -1, as wrapProvidedMap builds it;
            // getChildInternal fills these in later.
            this(context, null, GROUP_UNSET, POSITION_UNSET);
        }

        @Keep
        public ViewWrapper(ViewGroup parent, int groupPosition, int childPosition) {
            // parent must be non-null, since its context is read.
            this(parent.getContext(), parent, groupPosition, childPosition);
        }

        @Keep
        public ViewWrapper(Context context, ViewGroup parent, int groupPosition, int childPosition) {
            super(context);
            _groupPosition = groupPosition;
            _positionInGroup = childPosition;
            // No listener can be set during construction, so the change dispatched here reaches no
            // one.
            trackParent(parent);
        }

        @Keep
        public void setOnParentView(IOnParentView onParentViewListener){
            _onParentViewListener = onParentViewListener;
        }

        @Keep
        protected IOnParentView getOnParentViewListener(){
            return _onParentViewListener;
        }

        @Keep
        protected void trackParent( ViewGroup newParent){
            ViewGroup old = getAttachedParent();
            // Acts only when nothing is stored yet or the list differs; passing null while nothing
            // is stored still dispatches (null, null).
            if(old == null || !old.equals(newParent)){
                _parent = newParent;
                if(newParent!=null){
                    // Another attach-state listener is added on each change; its methods only read
                    // the view's id, parent and class and keep no result.
                    newParent.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                        @Override
                        @Keep
                        public void onViewAttachedToWindow(View v) {
                            if(v!=null){
                                v.getId();
                                v.getParent();
                                v.getClass();
                            }
                        }

                        @Override
                        @Keep
                        public void onViewDetachedFromWindow(View v) {
                            if(v!=null){
                                v.getId();
                                v.getParent();
                                v.getClass();
                            }
                        }
                    });
                }
                // Fires after _parent is updated, so a listener calling getAttachedParent already
                // sees newParent.
                dispatchParentChanged(old,newParent);
            }
        }

        @Keep
        private void dispatchParentChanged(ViewGroup oldParent, ViewGroup newParent) {
            IOnParentView onParentViewListener = getOnParentViewListener();
            if(onParentViewListener!=null){
                onParentViewListener.onParentChanged(oldParent,newParent);
            }
        }

        /**
         * These overrides, like the focus overrides further down, only call super.
         */
        @Override
        @Keep
        protected void dispatchVisibilityChanged(View changedView, int visibility) {
            super.dispatchVisibilityChanged(changedView, visibility);
        }

        @Override
        @Keep
        public void onViewAdded(View child) {
            super.onViewAdded(child);
        }



        @Override
        @Keep
        protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
            super.attachViewToParent(child, index, params);
        }

        @Override
        @Keep
        public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
            super.addOnAttachStateChangeListener(listener);
        }

        @Keep
        public void expandGroup(int group){
            expandGroup(group, false);
        }

        /**
         * With unnecessary true, an already expanded group is collapsed first, which forces a
         * fresh expand; for example, expandGroup(USE_CHILD_OWN_POSITION_IN_GROUP, true) on a
         * wrapper in group 2 collapses and then re-expands group 2. Nothing happens unless the
         * stored list is a DataExpandableListView.
         */
        @Keep
        public void expandGroup(int group,boolean unnecessary){
            ViewGroup parent = getAttachedParent();
            if(parent!=null && DataExpandableListView.class.isAssignableFrom(parent.getClass())){
                DataExpandableListView de = (DataExpandableListView) parent;
                group = unwrapGroupToExpand(group);
                boolean groupExpanded = de.isGroupExpanded(group);
                if(groupExpanded && unnecessary){
                    de.collapseGroup(group);
                }
                de.expandGroup(group);
            }
        }

        @Keep
        public void collapseGroup(int group){
            collapseGroup(group, false);
        }

        /**
         * Mirror of expandGroup: with unnecessary true, a collapsed group is expanded first, so
         * the collapse always runs.
         */
        @Keep
        public void collapseGroup(int group,boolean unnecessary){
            ViewGroup parent = getAttachedParent();
            if(parent!=null && DataExpandableListView.class.isAssignableFrom(parent.getClass())){
                group = unwrapGroupToExpand(group);
                DataExpandableListView de = (DataExpandableListView) parent;
                boolean groupExpanded = de.isGroupExpanded(group);
                if(!groupExpanded && unnecessary){
                    de.expandGroup(group);
                }
                de.collapseGroup(group);
            }
        }



        /**
         * -99 means the caller wants this wrapper's own group.
         */
        @Keep
        private boolean isThisGroup(int group){
            return group == USE_CHILD_OWN_POSITION_IN_GROUP;
        }
        @Keep
        protected int unwrapGroupToExpand(int group){
            // For -99 this yields _groupPosition, which is -1 if the wrapper was never positioned;
            // any other group passes through unchanged.
            return isThisGroup(group)?getGroupId():group;
        }

        @Keep
        public boolean isInGroup(){
            return getGroupId()!=GROUP_UNSET;
        }
        @Keep
        public boolean hasPosition(){
            return getPositionInGroup()!=POSITION_UNSET;
        }

        @Keep
        public boolean isInGroup(int groupId){
            return groupId == getGroupId();
        }
        @Keep
        public int getGroupId(){
            return _groupPosition;
        }

        @Keep
        public int getPositionInGroup(){
            return _positionInGroup;
        }

        /**
         * Redraws the stored list and re-expands fromGroup through expandGroup with unnecessary
         * true; returns false and does nothing when no list is stored.
         */
        @Keep
        public boolean invalidateParent(int fromGroup){
            boolean invalidated =true;
            ViewGroup viewGroup = getAttachedParent();
            if (viewGroup != null){
                viewGroup.invalidate();
                expandGroup(fromGroup, true);
            }else{
                invalidated =false;
            }
            return invalidated;
        }

        /**
         * Returns this so that setParent can be chained, as getChildInternal does.
         */
        @Keep
        public DataExpandableViewAdapter<T,V>.ViewWrapper setNewPositions(int groupPosition, int childPosition){
            _groupPosition = groupPosition;
            _positionInGroup =childPosition;
            return this;
        }

        @Keep
        public DataExpandableViewAdapter<T,V>.ViewWrapper setParent(ViewGroup viewGroup){
            _parent = viewGroup;
            trackParent(viewGroup);
            return this;
        }

        /**
         * The list last passed to the constructor or to setParent, or null if none was passed.
         */
        @Keep
        public ViewGroup getAttachedParent(){
            return _parent;
        }

        @Keep
        public boolean hasAttachedPArent(){
            return getAttachedParent()!=null;
        }

        /**
         * The focus overrides below only delegate to LinearLayout.
         */
        @Override
        @Keep
        public View findFocus() {
            return super.findFocus();
        }



        @Override
        @Keep
        public int getDescendantFocusability() {
            return super.getDescendantFocusability();
        }

        @Override
        @Keep
        public void clearChildFocus(View child) {
            super.clearChildFocus(child);
        }

        @Override
        @Keep
        public void clearFocus() {
            super.clearFocus();
        }

        @Override
        @Keep
        public void clearDisappearingChildren() {
            super.clearDisappearingChildren();
        }

        @Override
        @Keep
        public void setDescendantFocusability(int focusability) {
            super.setDescendantFocusability(focusability);
        }

        @Override
        @Keep
        public void requestChildFocus(View child, View focused) {
            super.requestChildFocus(child, focused);
        }

        @Override
        @Keep
        public View focusSearch(View focused, int direction) {
            return super.focusSearch(focused, direction);
        }

        @Override
        @Keep
        public View getFocusedChild() {
            return super.getFocusedChild();
        }

        @Override
        @Keep
        public boolean hasFocus() {
            return super.hasFocus();
        }

        @Override
        @Keep
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            return super.requestFocus(direction, previouslyFocusedRect);
        }

        @Override
        @Keep
        protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }

        @Override
        @Keep
        public boolean hasFocusable() {
            return super.hasFocusable();
        }

        @Override
        @Keep
        public boolean hasExplicitFocusable() {
            return super.hasExplicitFocusable();
        }

        @Override
        @Keep
        protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }



        @Override
        @Keep
        public boolean isFocused() {
            return super.isFocused();
        }

        @Override
        @Keep
        public void setFocusable(boolean focusable) {
            super.setFocusable(focusable);
        }

        @Override
        @Keep
        public void setFocusable(int focusable) {
            super.setFocusable(focusable);
        }

        @Override
        @Keep
        public void setFocusableInTouchMode(boolean focusableInTouchMode) {
            super.setFocusableInTouchMode(focusableInTouchMode);
        }

        @Override
        @Keep
        public int getFocusable() {
            return super.getFocusable();
        }

        @Override
        @Keep
        public View focusSearch(int direction) {
            return super.focusSearch(direction);
        }

        @Override
        @Keep
        public void setFocusedByDefault(boolean isFocusedByDefault) {
            super.setFocusedByDefault(isFocusedByDefault);
        }

        @Override
        @Keep
        public ArrayList<View> getFocusables(int direction) {
            return super.getFocusables(direction);
        }

        @Override
        @Keep
        public void getFocusedRect(Rect r) {
            super.getFocusedRect(r);
        }
    }

    private static final String TAG_DEA = "DE.ADP";

    /**
     * Both unset markers are -1, and ViewWrapper reads them through the enclosing adapter
     * instance.
     */
    private int POSITION_UNSET = -1;
    private int GROUP_UNSET =-1;
    /**
     * Header side padding in pixels, since setPadding takes pixels.
     */
    private static final int GROUP_LEFT_PADDING = 10;
    private static final int GROUP_RIGHT_PADDING = 10;
    /**
     * Padding used by setPaddingAll() with no argument, in pixels.
     */
    private static final int DEF_PADDING = 10;

    /**
     * -2 marks that no height is configured; createGroupViewStrInt applies a height only when its
     * converted value is above zero.
     */
    private static final int DEF_MIN_HEIGHT = -2;
    private int _groupHeightDip = DEF_MIN_HEIGHT;
    /**
     * -3 marks that no alpha is set, in which case applyAlpha leaves the drawable unchanged.
     */
    private int _groupBgAlpha = -3;
    /**
     * getChildrenCount returns one of these: 0 for an empty map, otherwise 1 for every group.
     */
    private static final int GROUP_CHILD_COUNT_NONE = 0;
    private static final int GROUP_CHILD_COUNT_SINGLE = 1;
    /**
     * Keys whose groups show an EmptyView instead of a header; set by hideGroups and null until
     * then.
     */
    private T[] _hiddenGroups;
    /**
     * Marker for ViewWrapper.expandGroup and collapseGroup meaning the wrapper's own group; it is
     * public and non-final, so it can be reassigned.
     */
    public static int USE_CHILD_OWN_POSITION_IN_GROUP = -99;
    private LayoutInflater _inflater;

    /**
     * Header views cached per group position; no entry is removed here, so a header built for a
     * position stays even after the map changes.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View> _groupMapping = new HashMap<>();

    /**
     * Index i of this map is group i, with its key as the header and its value as the single
     * child.
     */
    private final IndexedLinkedHashMap<T, V> _viewMap;

    /**
     * Called from wrapProvidedMap with each new wrapper and the view about to be added to it.
     */
    @Keep
    public interface IOnParent<V extends View>{
        @Keep
        void onNewParent(ViewGroup wrapper, V view);
    }

    /**
     * Observers are not kept, so the list is never notified of changes to the map.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }


    @Override
    public int getGroupCount() {
        return _viewMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Ignores groupPosition: every group has exactly one child whenever the map has entries.
        return _viewMap.isEmpty()?GROUP_CHILD_COUNT_NONE:GROUP_CHILD_COUNT_SINGLE;
    }

    @Override
    public T getGroup(int groupPosition) {
        return _viewMap.getKeyByIndex(groupPosition);
    }

    @Override
    public View getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; this returns the raw value view, while getChildView returns
        // its wrapper.
        return _viewMap.getValueByIndex(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Equal to the group id, since each group has only one child.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    @Keep
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View group = getGroupViewInter(groupPosition, isExpanded, convertView, parent);
        // A null header is logged and still returned.
        if(UtilsObjects.isNull(group)){
            BaseLogger.get().error(TAG_DEA,"null group for pos: {}",groupPosition);
        }
        return group;
    }

    @Keep
    private View getGroupViewInter(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header is built and cached before the visibility check, so hidden groups still get a
        // cached header.
        View view = getFromGroupMapping(groupPosition, parent);
        T key = getGroup(groupPosition);
        boolean groupVisible = isGroupVisible(key);
        if(!groupVisible){
            // Hidden groups get a new, uncached EmptyView on each call; convertView is never
            // reused.
            return new EmptyView<>(UtilsViewsBase.getContext(parent),key);
        }
        return view;
    }

    /**
     * Blank placeholder for a hidden group that reports its key's id when the key resolves to a
     * view, so id lookups still match the hidden header.
     */
    @Keep
    private static class EmptyView<T> extends View{

        private final T _from;

        protected T getFrom(){
            return _from;
        }

        public EmptyView(Context context, T from) {
            super(context);
            _from = from;
        }

        @Override
        public int getId() {
            T from = getFrom();
            View as = UtilsViewsBase.getAs(from);
            // Falls back to the placeholder's own id, which is View.NO_ID unless one was set.
            return UtilsObjects.nonNull(as)?as.getId():super.getId();
        }
    }

    @Keep
    private View getFromGroupMapping(int groupPosition, ViewGroup parent) {
        View view = _groupMapping.get(groupPosition);
        if(UtilsObjects.isNull(view)){
            view = makeGroupView(groupPosition, parent);
            _groupMapping.put(groupPosition,view);
        }
        return view;
    }

    @Keep
    private View makeGroupView(int groupPosition, ViewGroup parent) {
        T group = getGroup(groupPosition);
        View child;
        // A key that is itself a View becomes the header as it is, and that same view object is
        // cached.
        if(UtilsObjects.isAssignableFrom(group,View.class)){
            child = (View) group;
        }else{
            child = createGroupViewStrInt(parent, group);
        }
        return child;
    }

    private View createGroupViewStrInt(ViewGroup parent,T group) {
        // Inflated without attaching, because the list adds the returned view itself.
        TextView tvHeader = (TextView) _inflater.inflate(R.layout.data_group_layout, parent,false);
        tvHeader.setPadding(GROUP_LEFT_PADDING,0,GROUP_RIGHT_PADDING,0);

        // The text stays null for keys that are neither a String nor an Integer.
        String groupText = null;
        if(UtilsObjects.isAssignableToClass(group, String.class)) {
            groupText = UtilsObjects.aS(group, String.class);
        }else if(UtilsObjects.isAssignableToClass(group, Integer.class)) {
            // An Integer key is read as a string resource id and resolved in the list's context.
            Integer groupResNameId = (Integer) group;
            groupText = UtilsResources.getString(UtilsViewsBase.getContext(parent), groupResNameId);
        }
        Context context = UtilsViewsBase.getContext(parent);
        // For example, setGroupHeight(48) gives a positive value, which is set as the minimum
        // height and, when the text is non-empty, also as the fixed height; a converted value of
        // zero or less skips both.
        int minHeight = (int) AndroidConversions.dip2px(context, _groupHeightDip);
        if( minHeight > 0 ){
            tvHeader.setMinHeight(minHeight);
            // GROUP_RIGHT_PADDING's 10 doubles as a dip threshold here: a height of 10 dip or less
            // only sets the minimum height.
            if (UtilsManipulation.nonEmpty(groupText) && _groupHeightDip > GROUP_RIGHT_PADDING){
                tvHeader.setHeight(minHeight);
            }
        }
        // Applies _groupBgExtDrawable to the header through TextView's helper, so the theme set
        // before this point is the one used.
        TextView.applyNonNullTheme(tvHeader, _groupBgExtDrawable, true);

        TextView.setText(tvHeader, groupText);
        return tvHeader;
    }

    @Keep
    private Drawable applyAlpha(Drawable _groupBgDrawable) {
        // The drawable is changed in place and the same object is returned; null passes through.
        if(_groupBgDrawable!=null && _groupBgAlpha!=-3) {
            _groupBgDrawable.setAlpha(_groupBgAlpha);
        }
        return _groupBgDrawable;
    }

    @Override
    @Keep
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Returns the wrapper rather than the raw view; convertView and isLastChild are ignored.
        View childInternal = getChildInternal(groupPosition, childPosition, parent);
        if(UtilsObjects.isNull(childInternal)){
            BaseLogger.get().error(TAG_DEA,"null child for pos: {}",childPosition);
        }
        return childInternal;
    }

    @Keep
    private View getChildInternal(int groupPosition, int childPosition, ViewGroup parent) {
        View view = getChild(groupPosition, childPosition);
        // Finds the wrapper already holding the view, or null; throws IllegalStateException, which
        // is not caught here, when the view has another kind of parent.
        ViewWrapper viewGroup = preconditionParent(view);
        if(UtilsObjects.isNull(viewGroup)){
            // Reached only for views that wrapProvidedMap did not wrap; a null value yields an
            // empty wrapper.
            viewGroup = new ViewWrapper(parent,groupPosition,childPosition);
            if(UtilsObjects.nonNull(view)){
                viewGroup.addView(view);
            }
        }else{
            // A reused wrapper gets the current positions and list, so expand and collapse target
            // the group it is shown in now.
            viewGroup
                .setNewPositions(groupPosition,childPosition)
                    .setParent(parent);
        }
        return viewGroup;
    }

    @Keep
    private ViewWrapper preconditionParent(View view) {
        // A view with no parent returns null without throwing; a view already in a ViewWrapper
        // returns that wrapper.
        ViewWrapper as = UtilsViewGroup.getViewParentAs(view,ViewWrapper.class);
        ViewGroup parentViewGroup = UtilsViewGroup.getViewParentAsViewGroup(view);
        if(UtilsObjects.nonNull(parentViewGroup) && UtilsObjects.isNull(as)){
            throw new IllegalStateException("This child already has a parent but parent is of wrong type " +
                    "should be ViewWrapper.class is: "+String.valueOf(parentViewGroup.getClass()));
        }
        return as;
    }

    @Keep
    public boolean isGroupVisible(T key) {
        boolean visible = true;
        // Checked on every getGroupView call, so hideGroups takes effect the next time a header is
        // requested.
        if(ArraysManipulation.contains(_hiddenGroups, key)){
            visible = false;
        }
        return visible;
    }

    @Keep
    public DataExpandableViewAdapter<T,V> hideGroups(T[] hidden) {
        // Stores the array itself, so later changes to its elements change which groups are
        // hidden.
        _hiddenGroups = hidden;
        return this;
    }
    @Keep
    public DataExpandableViewAdapter(Context context, IndexedLinkedHashMap<T, V> viewMap, IOnParent<V> iOnParent) {
        // The map is wrapped only at construction; views added to it later are wrapped on demand
        // by getChildInternal.
        _inflater = LayoutInflater.from(context);
        _viewMap = viewMap;
        wrapProvidedMap(context,_viewMap,iOnParent);
    }

    /**
     * Value in dip; it affects only headers not yet built, because headers are cached.
     */
    public DataExpandableViewAdapter setGroupHeight(int heigth) {
        _groupHeightDip = heigth;
        return this;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can't be selected, and the adapter reports that not all items are enabled.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even for an empty map.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Both combined ids are 0 for every item.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Keep
    public View findViewById(int id) {

        // Searches the entries in map order, checking each value first and then its key if the key
        // is a view; the first hit wins.
        Set<Map.Entry<T, V>> entries = _viewMap != null ? _viewMap.entrySet() : null;
        Iterator<Map.Entry<T, V>> iterator = entries != null ? entries.iterator() : null;
        View rv = null;
        while (iterator != null && iterator.hasNext()){
            Map.Entry<T, V> next = iterator.next();
            V view = next != null ? next.getValue():null;
            rv = findViewByIdIn(view,id);
            if(UtilsObjects.isNull(rv)){
                rv = findViewByIdIn(UtilsViewsBase.getAs(next!=null?next.getKey():null), id);
            }
            if(UtilsObjects.nonNull(rv)){
                break;
            }
        }
        return rv;
    }

    private View findViewByIdIn(View value, int id) {
        View rv = null;
        int lid = UtilsViewsBase.getId(value);
        // A view whose own id matches is returned; otherwise its descendants are searched. A
        // searched id of -1 (View.NO_ID) never matches the view itself, because the else branch
        // requires lid != -1.
        if( lid != id){
            rv = UtilsViewsBase.findViewById(value,id);
        }else if(lid != -1){
            rv = value;
        }
        return rv;
    }

    @Keep
    public View findViewByTag(String tag) {
        // Unlike findViewById, this searches only the value views, not the keys.
        Set<Map.Entry<T, V>> entries = _viewMap.entrySet();
        Iterator<Map.Entry<T, V>> iterator = entries.iterator();
        while(iterator.hasNext()){
            Map.Entry<T, V> next = iterator.next();
            View value = next.getValue();
            if (tag != null && value !=null && tag.equals(value.getTag())) {
                return value;
            }
            // A value that is not a ViewGroup can match only by its own tag, checked above.
            if(value!=null && ViewGroup.class.isAssignableFrom(value.getClass()) ){

                value = ((ViewGroup) value).findViewWithTag(tag);
                if(value!=null){
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Pads the value views themselves rather than their wrappers, with values in pixels.
     */
    @Keep
    public void setPaddingToAllViews(int paddingLeft,int paddingTop, int paddingRight, int paddingBottom){
        Set<Map.Entry<T, V>> entries = _viewMap.entrySet();
        if(UtilsObjects.nonNull(entries)){
            Iterator<Map.Entry<T, V>> iterator = entries.iterator();
            while(iterator.hasNext()) {
                Map.Entry<T, V> next = iterator.next();
                if (UtilsObjects.nonNull(next)) {
                    View value = next.getValue();
                    if (UtilsObjects.nonNull(value)) {
                        value.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                }
            }
        }
    }

    /**
     * Uses DEF_PADDING, giving 10 px on every side.
     */
    @Keep
    public DataExpandableViewAdapter<T,V> setPaddingAll(){
        return setPaddingAll(DEF_PADDING);
    }
    @Keep
    public DataExpandableViewAdapter<T,V> setPaddingAll(int padding){
        setPaddingToAllViews(padding,padding, padding, padding);
        return this;
    }
    @Keep
    public DataExpandableViewAdapter<T,V> addBgAlpha(int alpha) {
        // Stored for applyAlpha, where -3 counts as unset.
        _groupBgAlpha = alpha;
        return this;
    }
}
