package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.List;

import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

/**
 * Class used for representing Distance item with its distance name, distance value
 * and the input name used in the search form.
 */
public class Distance extends BaseSpinnerItem {
    private final String _distanceInputName;
    /**
     * @param inm
     *         - name of distanceTextRange [Angielski - English]
     * @param inv
     *         - value of distance [0,50,600]
     * @param inIn
     *         - Input Name present in search form
     */
    public Distance(String inm, String inv, String inIn) {
        super(inm, inv);
        this._distanceInputName = inIn;
    }

    public String getDistanceText() {
        return getItemText();
    }

    public String getDistanceValue() {
        return getValue();
    }

    /**
     * search distanceList for distance with given value
     *
     * @param currentDistanceList
     *         - distanceList of distance items
     * @param value
     *         - value to search for
     * @return {@link pl.torvavik.projects.android.datezone.dao.Distance} if distance value
     * is contained in distanceList otherwise null
     */
    @Nullable
    public static Distance getDistanceByValue(List<Distance> currentDistanceList, String value) {
        // The first item whose value equals the argument wins. Returns null when no item matches,
        // including for an empty list.
        for (Distance current : currentDistanceList) {
            if (current.getDistanceValue().equals(value)) return current;
        }
        return null;
    }


    /**
     * Returns -1 when this item is not in the list. The match is decided by equals() as
     * List.indexOf uses it.
     */
    public int indexInDistanceList(List<Distance> currentDistanceList) {
        return currentDistanceList.indexOf(this);
    }
}
