/*
 * Holds a region id, a name and its list of places. Instances are moved between components through
 * Parcelable. Static helpers find a region by id inside a Country's region map, falling back to a
 * language-specific empty region. They also convert between id strings and ints, with -2 marking
 * an unset id. Id 0 marks the empty "any" region, and EMPTY_EN and EMPTY_PL are single shared
 * instances of it.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Map;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.projects.android.datezone.utils.DatezoneConstants;

public class Region implements Parcelable {

    /**
     * id not set
     */
    public static final int NO_ID = -2;

    public static final int NO_PLACES_POSITION = -1;

    /**
     * Id 0 is the empty region's id; getRegionIdAsString turns it into an empty string.
     */
    private static final int EMPTY_REGION_ID = 0;

    /**
     * These two objects are shared by every caller that gets a default; calling their setters
     * changes them for all users.
     */
    public static final Region EMPTY_EN = new Region(EMPTY_REGION_ID, DatezoneConstants.ANY_OR_SELECT_EN);
    public static final Region EMPTY_PL = new Region(EMPTY_REGION_ID, DatezoneConstants.ANY_OR_SELECT_PL);
    private int _regionId;
    private String _regionName;
    private String[] _regionPlaces;

    /**
     * A null name becomes the English "any or select" text, and null places become an empty array.
     * Regions built here therefore never hold null for either field.
     */
    public Region(int regionId, String regionName, String[] regionPlaces) {
        this._regionId = regionId;
        if (regionName == null) {
            this._regionName = DatezoneConstants.ANY_OR_SELECT_EN;
        } else {
            this._regionName = regionName;
        }
        if (regionPlaces != null) {
            this._regionPlaces = regionPlaces;
        } else {
            this._regionPlaces = new String[0];
        }
    }

    public Region(int regionId, String regionName) {
        this(regionId, regionName, null);
    }

    public Region(int regionId) {
        this(regionId, null);
    }

    public int getRegionId() {
        return _regionId;
    }

    public String getRegionIdAsString() {
        return _regionId != EMPTY_REGION_ID ? String.valueOf(_regionId) : AsciiStrings.STRING_EMPTY;
    }

    public void setRegionId(int regionId) {
        this._regionId = regionId;
    }


    public String getRegionName() {
        return _regionName;
    }

    public String[] getRegionPlaces() {
        return _regionPlaces;
    }

    public void setRegionName(String newRegionName) {
        this._regionName = newRegionName;
    }

    public void setRegionPlaces(String[] newRegionPlaces) {
        this._regionPlaces = newRegionPlaces;
    }

    public static Region getRegionById(Country country, int regionId){
        return getRegionByIdForLang(country, regionId, "en");
    }
    /**
     * Scans the country's regions in iteration order and returns the first one with the id. When
     * none matches, it returns the shared empty region for inLang rather than null.
     */
    public static
    @NonNull
    Region getRegionByIdForLang(Country country, int regionId, String inLang) {

        IndexedLinkedHashMap<String, Region> regions = country.getRegions();
        Region region;

        for (Map.Entry<String, Region> item : regions.entrySet()) {
            region = item.getValue();
            if (region.getRegionId() == regionId)
                return region;
        }

        return getDefault(inLang);

    }

    public static Region getDefault(String lang) {
        Region region;
        // A null language is switched on as an empty string, which falls to the default. Case is
        // ignored, so "PL" gives EMPTY_PL, and anything other than "pl" gives EMPTY_EN.
        switch (lang != null ? lang.toLowerCase() : AsciiStrings.STRING_EMPTY) {
            case "pl":
                region = EMPTY_PL;
                break;
            case "en":
            default:
                region = EMPTY_EN;
        }
        return region;
    }


    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in Region(Parcel): id, then name, then places.
        dest.writeInt(this._regionId);
        dest.writeString(this._regionName);
        dest.writeStringArray(this._regionPlaces);
    }

    /**
     * Bypasses the null handling of the other constructors, so a null name or array written to the
     * parcel comes back as null.
     */
    public Region(Parcel source) {
        this._regionId = source.readInt();
        this._regionName = source.readString();
        this._regionPlaces = source.createStringArray();
    }

    /**
     * parsuje id regionu, NO_ID gdy to nie liczba
     */
    public static int parse(String valueOrEmpty) {
        // Non-numeric input leaves NO_ID; for example, "abc" gives -2 and "12" gives 12. A null
        // argument also throws NumberFormatException, so it gives -2 as well.
        int parsed = NO_ID;
        try {
            parsed = Integer.parseInt(valueOrEmpty);
        } catch (NumberFormatException ignored) {
        }
        return parsed;
    }

    /**
     * The reverse of parse(String): -2 becomes an empty string, and any other value becomes its
     * decimal text, including 0.
     */
    public static String parse(int regionIdOrNone) {
        return regionIdOrNone != NO_ID ? String.valueOf(regionIdOrNone) : AsciiStrings.STRING_EMPTY;
    }

    /**
     * Checks for null because the setter and the Parcel constructor can leave the array null.
     */
    public boolean hasRegions() {
        return _regionPlaces != null && _regionPlaces.length > 0;
    }
}
