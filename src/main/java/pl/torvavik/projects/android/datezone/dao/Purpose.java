/*
 * A spinner item holding a display text, a value and an input name. The first two are also passed
 * to BaseSpinnerItem. getPurposeByValue finds an item in a list by its value.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.Nullable;

import java.util.List;

import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

public class Purpose extends BaseSpinnerItem {
    private final String purposeName;
    private final String purposeValue;
    private final String purposeInputName;

    public Purpose(String distanceText, String distanceValue, String distanceInputName) {
        super(distanceText, distanceValue);
        this.purposeName = distanceText;
        this.purposeValue = distanceValue;
        this.purposeInputName = distanceInputName;
    }

    public String getDistanceText() {
        return purposeName;
    }

    public String getPurposeValue() {
        return purposeValue;
    }

    /**
     * Scans the list in order and returns the first item whose value equals the argument. Returns
     * null when nothing matches or the list is empty; an item whose stored value is null throws on
     * equals.
     */
    public static @Nullable
    Purpose getPurposeByValue(List<Purpose> sourceList, String value) {
        for (Purpose p : sourceList) {
            if (p.getPurposeValue().equals(value))
                return p;
        }
        return null;
    }


    /**
     * Uses List.indexOf, so the match follows the equals method this class inherits; returns -1
     * when the item is absent.
     */
    public int indexInPurposeListList(List<Purpose> list) {
        return list.indexOf(this);
    }
}
