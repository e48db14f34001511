/*
 * Models one spinner entry as display text, a string value and an own index, with an optional
 * resource id used to load the text. Items are compared by content (index, text and value), so
 * list lookups and indexInList find equal copies, not just the same instance. A shared ANY entry
 * is built on first use with index ANY_DEFAULT_INDEX, and callers compare against it to map an
 * "any" selection to its value. Static helpers scan a list for the first item that matches an own
 * index, a value or a text.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.IdRes;

import java.util.Iterator;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

public class BaseSpinnerItem {

    /**
     * Shared "any" entry, null until getANY first runs; getItemValueOrEmptyIfEqualAny overwrites
     * its own index, so every later user of ANY sees that change.
     */
    public static BaseSpinnerItem ANY;
    public static final int ANY_DEFAULT_INDEX = -98;
    public static final int HINT_DEFAULT_INDEX = -99;
    public static final int NO_INDEX_SET = -1;
    private static final int NO_RES_ID = 0;
    public static final BaseSpinnerItem EMPTY_ITEM =
            new BaseSpinnerItem("This is an empty Base Spinner Item!. It's value will be empty string!!!", "");
    private boolean _excludeIndexFromEqual;
    public static final String DONT_SHOW_VALUE_TEXT = "Nie pokazuj";
    public static final String DEFAULT_VALUE = AsciiStrings.STRING_EMPTY;


    /**
     * Builds ANY only once, so the context on that first call decides its text for the life of the
     * process; a null context there leaves the text at AsciiStrings.STRING_EMPTY even if later
     * calls pass a context.
     */
    public static BaseSpinnerItem getANY(Context c) {
        if (ANY == null) {
            String prompt = c != null ? c.getResources().getString(R.string.any) : AsciiStrings.STRING_EMPTY;
            ANY = new BaseSpinnerItem(prompt, "", ANY_DEFAULT_INDEX);
        }
        return ANY;
    }

    @IdRes
    private int _itemResId;
    private String _itemText;
    private String _value;
    private int _ownIndex = NO_INDEX_SET;

    public void setResId(@IdRes int resId) {
        _itemResId = resId;
    }

    @IdRes
    public int getResId() {
        return _itemResId;
    }

    public BaseSpinnerItem(Context context, @IdRes int itemResId, String itemText, String value, int ownIndex) {
        _itemResId = itemResId;
        _itemText = itemText;
        // Text is loaded from resources only when no text is given and the id is not NO_RES_ID,
        // and that path needs a non-null context.
        if (itemText == null && itemResId != NO_RES_ID) {
            _itemText = context.getResources().getString(itemResId);
        }
        _value = value;
        _ownIndex = ownIndex;
    }

    /**
     * Leaves text and value null, so equals, hashCode and the lookup helpers throw on such an item
     * until both are set.
     */
    public BaseSpinnerItem() {
        this(null, NO_RES_ID, null, null, NO_INDEX_SET);
    }

    public BaseSpinnerItem(String itemText, String value) {
        this(itemText, value, NO_INDEX_SET);
    }

    public BaseSpinnerItem(String itemText, String value, int indexInAdapter) {
        this(null, NO_RES_ID, itemText, value, indexInAdapter);
    }

    public BaseSpinnerItem(Context context, @IdRes int resId, String value) {
        this(context, resId, value, NO_INDEX_SET);
    }

    public BaseSpinnerItem(Context context, @IdRes int resId, String value, int indexInAdapter) {
        this(context, resId, null, value, indexInAdapter);
    }


    public String getItemText() {
        return _itemText;
    }

    public void setItemText(String itemText) {
        _itemText = itemText;
    }

    public void setItemValue(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    @Nullable
    public static BaseSpinnerItem getFirstByOwnIndex(List<BaseSpinnerItem> baseSpinnerItems, int ownIndex) {
        for (BaseSpinnerItem e : baseSpinnerItems) {
            if (e.getItemOwnIndex() == ownIndex) {
                return e;
            }
        }
        return null;
    }

    @Nullable
    public static BaseSpinnerItem getFirstByValue(List<BaseSpinnerItem> baseSpinnerItems, String value) {
        for (BaseSpinnerItem e : baseSpinnerItems) {
            // Every item checked before a match must have a non-null value, since equals is called
            // on the item's value.
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }

    @Nullable
    public static BaseSpinnerItem getFirstByText(List<BaseSpinnerItem> baseSpinnerItems, String text) {
        for (BaseSpinnerItem e : baseSpinnerItems) {
            if (e.getItemText().equals(text)) {
                return e;
            }
        }
        return null;
    }


    public int indexInList(List<BaseSpinnerItem> items) {
        // Uses equals, so an equal item built separately is found; the result is -1 when nothing
        // matches.
        return items.indexOf(this);
    }

    public void setItemOwnIndex(int itemIndex) {
        _ownIndex = itemIndex;
    }

    public int getItemOwnIndex() {
        return _ownIndex;
    }

    public String getItemOwnIndexAsStringOrDefault() {
        // Example: own index 7 gives "7", while NO_INDEX_SET gives DEFAULT_VALUE.
        return _ownIndex != NO_INDEX_SET ? String.valueOf(_ownIndex) : DEFAULT_VALUE;
    }

    public String getItemValueOrEmptyIfEqualAny(Context c, int setOwnIndex) {
        BaseSpinnerItem any = getANY(c);
        // ANY's own index is overwritten here, so the comparison below matches only an item with
        // this index and ANY's text and value; String.valueOf turns a null value into the text
        // "null".
        any.setItemOwnIndex(setOwnIndex);
        return this.equals(any) ? any.getValue() : String.valueOf(_value);
    }

    public String getItemOwnIndexOrEmptyCompareToAnyValue(Context context) {
        BaseSpinnerItem any = getANY(context);
        // Compares by text only and ignores value and index; on no match it returns the own index
        // as text, which is "-1" when unset.
        return any.getItemText().equals(getItemText()) ? any.getValue() : String.valueOf(getItemOwnIndex());
    }

    public boolean isIndexed() {
        return _ownIndex != NO_INDEX_SET;
    }

    public boolean excludeIndexFromEqual() {
        return _excludeIndexFromEqual;
    }

    public void setExcludeIndexFromEqual(boolean skip) {
        this._excludeIndexFromEqual = skip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BaseSpinnerItem))
            return false;
        BaseSpinnerItem that = (BaseSpinnerItem) o;
        // The text and value of this item must be non-null.
        return _ownIndex == that._ownIndex && _itemText.equals(that._itemText) && _value.equals(that._value);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Uses the same three fields as equals, so equal items hash alike; example: text "a" (hash
        // 97), value "" (hash 0) and index -1 give 97, then 31*97 = 3007, then 31*3007 - 1 =
        // 93216.
        result = 31 * result + _itemText.hashCode();
        result = 31 * result + _value.hashCode();
        result = 31 * result + _ownIndex;
        return result;
    }
}
