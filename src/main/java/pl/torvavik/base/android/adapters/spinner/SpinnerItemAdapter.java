/*
 * Backs an Android spinner with a list of BaseSpinnerItem objects and an optional hint item, which
 * getItem returns for any position outside the list. Static factories turn object arrays or
 * string-array resources into items through a SpinnerItemCreator, which builds each item by
 * reflection from its own generic type argument. getView inflates a shared row layout and sets the
 * item text, and getDropDownView then adds alternating background colours. Those colours come from
 * an ISettings held through a weak reference and are recomputed whenever setSettings is called.
 * Lookup helpers map an item value or own index back to a list position.
 */
package pl.torvavik.base.android.adapters.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.SpinnerAdapterWithItems;

@Keep
public class SpinnerItemAdapter<T extends BaseSpinnerItem>
        extends BaseAdapter
        implements SpinnerAdapterWithItems<T> {

    /**
     * _viewTypeCount takes one of these two values, and getItem switches on the value 2 to decide
     * whether out-of-range positions fall back to the hint item.
     */
    private static final int TYPE_COUNT_WITHOUT_HINT = 1;
    private static final int TYPE_COUNT_WITH_HINT = 2;

    public static final int ITEM_TYPE_NOT_HINT = 1;
    /**
     * Evaluates to -9 (-1 × 1 × 9).
     */
    public static final int ITEM_TYPE_HINT = -1 * ITEM_TYPE_NOT_HINT * 9;

    /**
     * In dip; getHeight converts it to pixels with AndroidConversions.dip2px only when
     * useMinHeight returns true.
     */
    public static final int MIN_ROW_HEIGHT = 25;

    /**
     * Sentinel resource id telling the private factory to read items from the passed array instead
     * of from a string-array resource.
     */
    public static final int NO_RES_ARRAY = -1;

    /**
     * 0 means unset: isColorSet needs both values nonzero, so a settings colour that is exactly 0
     * is recomputed again on the next non-forced ensureColorsSet call.
     */
    private int _bg1Color = 0;
    private int _bg2Color = 0;

    /**
     * Weak, so getSettings returns null once the settings object has been collected or if null was
     * passed in.
     */
    WeakReference<ISettings> _settingsRef;

    /**
     * Its generic superclass is SpinnerItemCreator<BaseSpinnerItem>, so the reflective
     * createSpinnerItem instantiates BaseSpinnerItem itself. Its settings are null, so
     * factory-built adapters using it fall back to the default colours.
     */
    public static SpinnerItemCreator DEFAULT_CREATOR =
            new SpinnerItemCreator<BaseSpinnerItem>() {
                @Override
                protected BaseSpinnerItem createSpinnerItem(Object... args) {
                    return super.createSpinnerItem(args);
                }
            };

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }
    private final int _viewTypeCount;


    /**
     * lista baseSpinnerItemów
     */
    private List<T> _baseSpinnerItemList;
    /**
     * opcjonalny głowny
     */
    private T _hintItem;
    
    /**
     * Returns the adapter's own list field, the same list the caller passed to the constructor.
     */
    @Override
    public List<T> getSpinnerItems() {
        return this._baseSpinnerItemList;
    }
    public ISettings getSettings() {
        return this._settingsRef!=null ? this._settingsRef.get() : null;
    }

    /**
     * Replaces the weak reference and forces the colours to be recomputed even if they are already
     * set; returns this so the factory can chain it after the constructor.
     */
    public  SpinnerItemAdapter<T> setSettings(ISettings iSettings) {
        this._settingsRef = new WeakReference<>(iSettings);
        ensureColorsSet(iSettings,true);
        return this;
    }

    private IOnGetView _iOnGetView;

    public void setOnGetView(IOnGetView iOnGetView) {
        this._iOnGetView = iOnGetView;
    }

    /**
     * konsruktor
     *
     * @param baseSpinnerItemList
     * @param hintItem
     */
    public SpinnerItemAdapter(List<T> baseSpinnerItemList, T hintItem,ISettings iSettings){
        // The caller's list is stored by reference, so items added to it later show up in getCount
        // and getItem.
        this._settingsRef = new WeakReference<>(iSettings);
        this._baseSpinnerItemList = baseSpinnerItemList;
        this._hintItem = hintItem;
        // Fixed at construction; a hint item cannot be added later.
        this._viewTypeCount = this._hintItem != null ? TYPE_COUNT_WITH_HINT : TYPE_COUNT_WITHOUT_HINT;
        this._baseSpinnerItemList =
                this._baseSpinnerItemList != null ? this._baseSpinnerItemList : new ArrayList<T>();
        // Not forced, so colours are filled from the settings or the defaults only while still
        // unset.
        ensureColorsSet(iSettings,false);
    }


    /**
     * konsruktor
     *
     * @param baseSpinnerItemList
     * @param hintItem
     */
    public SpinnerItemAdapter(List<T> baseSpinnerItemList, T hintItem){
        this(baseSpinnerItemList,hintItem,null);
    }

    @Override
    public int getCount() {
        // The constructor already replaces a null list, so in practice this is the list size.
        return this._baseSpinnerItemList != null ? this._baseSpinnerItemList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        T ret;
        switch (this._viewTypeCount) {
            case 2:
                // With a hint, any position outside 0..count-1 returns it; for count 3, positions
                // 3 and -1 both yield the hint item.
                ret = (position >= this.getCount() || position < 0)
                        ?
                        this._hintItem
                        :
                        this._baseSpinnerItemList
                                .get(position);
                break;
            default:
                // Without a hint, out-of-range positions return null.
                ret = position >= this.getCount() || position < 0
                        ?
                        null
                        :
                        this._baseSpinnerItemList.get(position);

        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Context c = parent != null ? parent.getContext() : null;

        // Called before any inflation, so v may still be null here.
        if (this._iOnGetView != null)
            this._iOnGetView.preGet(v, position);
        // jeśli widok jest pusty
        if (v == null) {
            // składaj widok na podstawie layoutu elementu
            LayoutInflater vi = LayoutInflater.from(c);
            // Inflated without attaching to parent; the layout params are replaced below anyway.
            v = vi.inflate(R.layout.base_item_layout, parent, false);
        }

        // Without a hint item, the position must be in range, because getItem returns null
        // otherwise and getItemText is then called on it.
        T baseSpinnerItem = this.getItem(position);
        String name = baseSpinnerItem.getItemText();

        // ustaw nazwę dla widoku
        TextView tv = (TextView) v.findViewById(R.id.tvBaseItem);
        tv.setText(name);
        // dopasuj rozmiar obiektu
        int textWidth = this.getTextWidth(tv, name);

        // The measured text width is used only when measureByTextSize returns true and the width
        // is nonzero; otherwise the row fills the parent's width.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width;
        if (this.measureByTextSize() && textWidth != 0)
            width = textWidth;
        else
            width = ViewGroup.LayoutParams.MATCH_PARENT;

        // WRAP_CONTENT unless useMinHeight returns true, in which case MIN_ROW_HEIGHT dip
        // converted to pixels.
        int height = this.getHeight(v.getContext());
        // Both branches install fresh AbsListView.LayoutParams, the params type that list-based
        // parents such as the dropdown expect.
        if (params != null && AbsListView.LayoutParams.class.isAssignableFrom(params.getClass()))
            v.setLayoutParams(new AbsListView.LayoutParams(width, height));
        else
            v.setLayoutParams(new AbsListView.LayoutParams(width, height));

        // Runs after text and size are set, so the callback can override either.
        if (this._iOnGetView != null)
            this._iOnGetView.postGet(v, position);

        return v;
    }

    /**
     * Protected so subclasses can supply their own row height.
     */
    protected int getHeight(Context c){
        return this.useMinHeight() ? (int) AndroidConversions.dip2px(c, MIN_ROW_HEIGHT) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private boolean useMinHeight() {
        return false;
    }

    private boolean measureByTextSize() {
        return false;
    }

    /**
     * Adds 5 px of padding to the measured width and truncates; a measured 40.3 gives 45. Returns
     * 0 when there is no TextView.
     */
    private int getTextWidth(TextView tv, String name) {
        int res;
        Paint p;
        float width;
        if (tv != null) {
            p = tv.getPaint();
            width = p.measureText(name) + 5.0f;
            res = (int) width;
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Line height taken as font-metrics bottom minus top, truncated to int; 0 without a TextView.
     */
    private int getTextHeight(TextView tv) {
        Paint p;
        float h;
        int r = 0;
        Paint.FontMetrics fm = null;
        if (tv != null) {
            p = tv.getPaint();
            fm = p.getFontMetrics();
        }
        h = fm != null ? fm.bottom - fm.top : 0;
        r = (int) h;

        return r;
    }

    public List<T> getItemList() {
        return this._baseSpinnerItemList;
    }

    /**
     * Case-insensitive match that returns the first hit; a null value never matches, so the result
     * is null.
     */
    public T getFirstItemByValue(String value) {
        T ret = null;
        for (T spinnerItem : this._baseSpinnerItemList) {
            if (spinnerItem.getValue().equalsIgnoreCase(value)) {
                ret = spinnerItem;
                break;
            }
        }
        return ret;
    }

    /**
     * Own indexes are assigned by the factories as startIndex plus the array position.
     */
    public T getFirstItemByOwnIndex(int ownIndex) {
        T ret = null;
        for (T spinnerItem : this._baseSpinnerItemList) {
            if (spinnerItem.getItemOwnIndex() == ownIndex) {
                ret = spinnerItem;
                break;
            }
        }
        return ret;
    }

    /**
     * Uses equals on the list; a null item gives -1 unless the list contains null.
     */
    public int getIndexOf(T item) {
        return this._baseSpinnerItemList.indexOf(item);
    }


    /**
     * -1 when no item has that value, because the lookup passes null on to getIndexOf.
     */
    public int getItemPositionByValue(String value) {
        T spinnerItem = this.getFirstItemByValue(value);
        return this.getIndexOf(spinnerItem);
    }

    public int getItemPositionByOwnIndex(int ownIndex){
        int ret = this.getIndexOf(this.getFirstItemByOwnIndex(ownIndex));
        ret = ret == -1 ? -1 : ret;
        return ret;
    }

    /**
     * Falls back to the last position; with an empty list that is -1.
     */
    public int getItemPositionByValueOrLastAsDefault(String value) {
        int ret = this.getIndexOf(this.getFirstItemByValue(value));
        return ret == -1 ? this.getCount() - 1 : ret;
    }

    /**
     * Only the dropdown rows get the alternating background; the closed spinner view from getView
     * is left uncoloured.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View ret = this.getView(position, convertView, parent);
        this.colorizeUsingSettings(ret, position);
        return ret;
    }

    public void colorizeUsingSettings(View ret, int position) {
        // Position 1 uses _bg1Color and position 0 uses _bg2Color. Negative positions always use
        // _bg2Color, because -1 % 2 is -1 in Java.
        boolean b2 = position % 2 == 1;
        ret.setBackgroundColor(b2 ? this._bg1Color : this._bg2Color);
    }

    /**
     * Primary and secondary colours come from each settings colour's bounded drawable. Missing
     * pieces fall back to DEF_COLOR_1 and Color.GRAY, which are also used when there are no
     * settings. Existing colours are overwritten only when unset or when force is true.
     */
    private void ensureColorsSet(ISettings iSettings, boolean force) {
        if(iSettings != null) {
            if(!this.isColorSet() || force) {
                this._bg1Color =
                        iSettings.getPrimColor()!=null && iSettings.getPrimColor()
                                .getBoundedTransExDrawable()!=null
                            ?
                        iSettings.getPrimColor()
                            .getBoundedTransExDrawable()
                            .getColorOfDrawable()
                            :
                        IExtDrawable.DEF_COLOR_1;
                this._bg2Color =
                        iSettings.getSecColor()!=null && iSettings.getSecColor()
                                .getBoundedTransExDrawable()!=null
                            ?
                        iSettings.getSecColor()
                                .getBoundedTransExDrawable()
                                .getColorOfDrawable()
                            :
                        Color.GRAY;
            }
        } else {
            if(!this.isColorSet() ||  force) {
                this._bg1Color = IExtDrawable.DEF_COLOR_1;
                this._bg2Color = Color.GRAY;
            }
        }
    }

    private boolean isColorSet() {
        return this._bg1Color != 0 && this._bg2Color != 0;
    }


    /**
     * Builds the adapter with DEFAULT_CREATOR and own indexes starting at 0.
     */
    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForItemArray(Context context,
                                                                                           T[] itemList, T hint) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context,
                SpinnerItemAdapter.DEFAULT_CREATOR, NO_RES_ARRAY,
                itemList,
                hint,
                0);
    }

    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForItemArray(Context context,
                                                                                           T[] itemList, T hint,int startingIndex) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context,
                SpinnerItemAdapter.DEFAULT_CREATOR, NO_RES_ARRAY,
                itemList,
                hint,
                startingIndex);
    }




    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context, Object[] itemList) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context,
                SpinnerItemAdapter.DEFAULT_CREATOR, NO_RES_ARRAY,itemList,null,0);
    }

    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context, Object[] itemList,int startingIndex) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context,
                SpinnerItemAdapter.DEFAULT_CREATOR, NO_RES_ARRAY,itemList,null,startingIndex);
    }

    /**
     * Each string in the resource array becomes an item whose text and value are both that string.
     */
    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context, int resArrayId) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context,
                SpinnerItemAdapter.DEFAULT_CREATOR, resArrayId,null,null,0);
    }

    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context, int resArrayId,int startingIndex) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context,
                SpinnerItemAdapter.DEFAULT_CREATOR, resArrayId,null,null,startingIndex);
    }

    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForBaseItemArray(Context context,
                                                                      SpinnerItemCreator<T> creator,
                                                                      String[] stars) {
       return SpinnerItemAdapter.getAdapterForBaseItemArray(context, creator, NO_RES_ARRAY, stars, null, 0);
    }

    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T>
                                getAdapterForBaseItemArray(Context context,
                                                  SpinnerItemCreator<T> creator,
                                                  int resArrayId) {
        return SpinnerItemAdapter.getAdapterForBaseItemArray(context, creator, resArrayId, null, null, 0);
    }

    /**
     * The element type is taken from the first element only and applied to every element. An empty
     * array leaves it null, but then the loop never runs.
     */
    private static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForBaseItemArray(Context context,
                                                                      SpinnerItemCreator<T> creator,
                                                                      int resArrayId,
                                                                      Object[] stars,Object hint,int startIndex) {

        // A resource id other than NO_RES_ARRAY overrides stars.
        Object[] objArray =  resArrayId == NO_RES_ARRAY ? stars : context.getResources().getStringArray(resArrayId);
        Class objType = objArray.length > 0 ? objArray[0].getClass() : null;
        List<T> spinnerItems = new ArrayList<T>();
        int index = startIndex;
        for(Object o: objArray) {
            T r;
            // Elements that are already BaseSpinnerItem objects are used as they are; any other
            // element is converted by getSpinnerItem.
            if(BaseSpinnerItem.class.isAssignableFrom(objType))
                r = (T)o;
            else
                r = SpinnerItemAdapter.getSpinnerItem(context,creator, o, objType, index);

                spinnerItems.add(r);
            // Advances for every element, so with startIndex 1 the third element gets own index 3.
            index++;
        }
        T hintItem = null;
        // A hint that is already an item is used directly; otherwise one is built from its
        // toString.
        if(hint != null) {
            if(BaseSpinnerItem.class.isAssignableFrom(hint.getClass()))
                hintItem = (T)hint;
            else
                hintItem = SpinnerItemAdapter.getHintItem(creator,hint);
        }

        // The creator's settings are applied with force, so creators with null settings give the
        // default colours.
        return new SpinnerItemAdapter(spinnerItems,hintItem)
                .setSettings(creator.getSettings());
    }

    private static <T extends BaseSpinnerItem> T getSpinnerItem(Context context, SpinnerItemCreator<T> creator, Object o, Class objType, int index) {
        T r = creator.createSpinnerItem();
        // Integer elements are treated as string resource ids. The text is read from resources and
        // the value is the own index as text, so index 2 gives value "2".
        if(objType != null && Integer.class.isAssignableFrom(objType)) {
            Integer res_id = (Integer)o;
            r.setResId(res_id);
            r.setItemText(context.getResources().getString(res_id));
            r.setItemValue(String.valueOf(index));
        } else if(objType != null && String.class.isAssignableFrom(objType)) {
            // For String elements, text and value are the same string.
            r.setItemText((String)o);
            r.setItemValue((String)o);
        } else {
            r.setItemText(o.toString());
            r.setItemValue(o.toString());
        }
        r.setItemOwnIndex(index);
        return r;
    }

    private static <T extends BaseSpinnerItem> T getHintItem(SpinnerItemCreator<T> creator, Object hint) {
        T r = creator.createSpinnerItem();
        r.setItemText(hint.toString());
        r.setItemValue(hint.toString());
        // -99 marks the hint's own index, keeping it apart from the indexes the factories assign
        // when startIndex is not negative.
        r.setItemOwnIndex(-99);
        return r;
    }

    public int getItemPositionByOwnString2Index(String o2XItemOWnIndex) {
        int r;
        try {
            // A null or non-numeric string throws NumberFormatException, which is logged and
            // turned into -1.
            int index = Integer.parseInt(o2XItemOWnIndex);
            r = getItemPositionByOwnIndex(index);
        } catch (NumberFormatException e) {
            SpinnerItemAdapter.getLogger().warn("Can't convert base spinner item string index to int " +
                    " index ");
            r = -1;
        }
        return r;
    }

    public int getItemPositionByOwnString2IndexOrLastAsDefault(String o2XIndex) {
        int ret = this.getItemPositionByOwnString2Index(o2XIndex);
        // -1 from either a failed parse or a missing index falls back to the last position.
        return ret == -1 ? this.getCount() - 1 : ret;
    }
    /**
     * preGet runs before inflation and binding, postGet after text and layout params are set.
     */
    public interface IOnGetView {
        void preGet(View v, int position);
        void postGet(View v, int position);
    }

    /**
     * Must be subclassed with a concrete type argument, as DEFAULT_CREATOR is. createSpinnerItem
     * casts getGenericSuperclass to ParameterizedType, which fails when the direct superclass is
     * not parameterized.
     */
    public static abstract class SpinnerItemCreator<M extends BaseSpinnerItem> {
        /**
         * Returned by getSettings and handed by the factory to setSettings on the new adapter.
         */
        private ISettings _settings;

        /**
         * The args are ignored. The first type argument that is a Class assignable to
         * BaseSpinnerItem is instantiated with newInstance, so it needs an accessible no-arg
         * constructor, and the checked exceptions are rethrown as RuntimeException. Returns null
         * when no argument qualifies, for example a type variable.
         */
        protected M createSpinnerItem(Object... args) {
            // pobierz argumenty typu klasy nadrzędnej
            Type[] actualTypeArguments = ((ParameterizedType)this.getClass().
                    getGenericSuperclass()).getActualTypeArguments();
            // jeśli argument typu jest klasą dziedziczącą z BaseSpinnerItem
            for(Type t : actualTypeArguments) {
                if(t instanceof  Class && BaseSpinnerItem.class
                        .isAssignableFrom(((Class)t))) {
                    Class typeClass = (Class) t;
                    try {
                        return (M)typeClass.newInstance();
                    } catch (InstantiationException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            return null;
        }

        public ISettings getSettings() {
            return this._settings;
        }
    }
}
