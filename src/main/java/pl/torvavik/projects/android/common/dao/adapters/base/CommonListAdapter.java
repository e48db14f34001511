/*
 * Android list adapter base that keeps items of T in one private list and locks on that list for
 * each read and change. The framework's position-based getView looks up the item and hands it to
 * the subclass's getView(T, ...), which builds the row. Static helpers read an item or the list
 * from an adapter found on an AdapterView or passed in, giving null when the adapter is null or
 * the type does not match. The mutators never call notifyDataSetChanged, so callers must call it
 * after changes for views to refresh.
 */
package pl.torvavik.projects.android.common.dao.adapters.base;

import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.projects.android.common.dao.adapters.interfaces.IListAdapter;

/**
 * Common list adapter base for items of T
 */
@Keep
public abstract class CommonListAdapter<T> extends BaseAdapter implements IListAdapter<T> {

    /** The t list. */
    @Keep
    private final List<T> _tList = new ArrayList<>();

    /**
     * Goes through addAll, so a list that fails the non-empty check leaves the adapter empty.
     */
    @Keep
    public CommonListAdapter(List<T> tList) {
        // add the list data to be managed
        addAll(tList);
    }

    @Keep
    public static <T> T getItemFromFor(AdapterView<?> av, int pos, Class<T> forClass) {
        T result = null;
        // unwrap the adapter from the view to get the item
        Object object = getItemAtUnwrapping(av, pos);
        // A missing adapter or an item whose type does not match forClass both leave result null.
        if (UtilsObjects.isAssignableFrom(object,forClass)) {
            // cast to result
            result = (T) object;
        }
        return result;
    }

    @Keep
    public static Object getItemAtUnwrapping(AdapterView<?> av, int pos) {
        // Gives null when no CommonListAdapter can be unwrapped from the view.
        CommonListAdapter CommonListAdapter = ExtendedDialog.unwrapAdapterFromAdapterView(av,CommonListAdapter.class);
        return (UtilsObjects.nonNull(CommonListAdapter)) ? CommonListAdapter.getItem(pos) : null;
    }

    @Keep
    public static <Y> List<Y> getAdapterList(IListAdapter<Y> adapter, boolean copy) {
        return (UtilsObjects.nonNull(adapter)) ? adapter.getList(copy) : null;
    }

    @Keep
    public static <Y> List<Y> getAdapterList(CommonListAdapter<Y> adapter, boolean copy) {
        return (UtilsObjects.nonNull(adapter)) ? adapter.getList(copy) : null;
    }

    @Keep
    public static <Y, T> List<T> getAdapterList(IListAdapter<Y> adapter, boolean copy, Class<T> forClass) {
        List<Y> list = getAdapterList(adapter,copy);
        Class<?> listClass = UtilsClassesBase.getObjectClass(list);
        // The list is dropped when the first generic type of its class is not assignable to
        // forClass; the cast below is unchecked.
        if(!UtilsObjects.isClassGenericInterfaceTypeAssignableTo(listClass,forClass,0,0)) {
            list = null;
        }
        return (List<T>) list;
    }

    @Override
    @Keep
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The subclass gets the item itself rather than the position.
        final T item = getItem(position);
        return getView(item,convertView,parent);
    }

    @Override
    @Keep
    public void add(T appDetail) {
        synchronized (_tList) {
            // Null items are skipped, so add never puts null into the list.
            if (UtilsObjects.nonNull(appDetail)) {
                _tList.add(appDetail);
            }
        }
    }

    @Override
    @Keep
    public void addAll(List<T> list) {
        synchronized (_tList) {
            if(UtilsArrays.nonEmpty(list)) {
                _tList.addAll(list);
            }
        }
    }

    @Override
    @Keep
    public void clear() {
        synchronized (_tList) {
            _tList.clear();
        }
    }

    @Override
    @Keep
    public void remove(T appDetail) {
        synchronized (_tList) {
            if (UtilsObjects.nonNull(appDetail)) {
                // List.remove(Object) removes only the first element equal to the argument.
                _tList.remove(appDetail);
            }
        }
    }

    @Override
    @Keep
    public int getCount() {
        synchronized (_tList) {
            return _tList.size();
        }
    }

    @Override
    @Keep
    public T getItem(int i) {
        synchronized (_tList) {
            return UtilsArrays.getAtSafe(_tList,i);
        }
    }

    @Override
    @Keep
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    @Keep
    public List<T> getList(boolean asCopy) {
        synchronized (_tList) {
            // With asCopy set, this returns a new snapshot, or null if allowCopy refuses.
            // Otherwise it returns the live internal list, and changes made through it bypass the
            // lock.
            return asCopy ? allowCopy() ? new ArrayList<>(_tList) : null : _tList;
        }
    }

    /**
     * Subclasses override this to make getList(true) return null.
     */
    @KeepForSdk
    protected boolean allowCopy() {
        return true;
    }

    @Keep
    protected abstract View getView(T item, View convertView, ViewGroup parent);


}
