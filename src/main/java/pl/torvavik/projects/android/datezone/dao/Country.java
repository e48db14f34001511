/*
 * Country holds a country code, a display name and an insertion-ordered map of Region objects
 * keyed by string, and can be passed between Android components as a Parcelable. writeToParcel
 * writes the code, the name, the region count and then each key followed by its Region. The Parcel
 * constructor reads these back in exactly that order, so the two must always change together.
 * getDefault hands out shared static placeholder countries, picked by language.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.maps.IndexedLinkedHashMap;

/**
 * datezone parcelable Country class
 */

public class Country implements Parcelable {
    public static final int POSITION_INVALID = -1;
    private String _countryCode;
    private String _countryName;
    /**
     * Stays null only after the no-argument constructor; getRegions replaces null with an empty
     * map on first use.
     */
    private IndexedLinkedHashMap<String, Region> _regionsMap = null;

    public Country(String countryCode,
                   String countryName,
                   Map<String, Region> regionsMap) {
        this._countryCode = countryCode;
        this._countryName = countryName;
        // A null map gives an empty map, so a Country built this way never needs the lazy creation
        // in getRegions.
        _regionsMap = regionsMap == null ? new IndexedLinkedHashMap<String, Region>()
                : new IndexedLinkedHashMap<>(regionsMap);

    }
    public Country() {
        _countryCode = "";
        _countryName = "";
        this._regionsMap = null;
    }
    public String getCountryCode() {
        return _countryCode;
    }

    public void setCountryCode(String countryCode) {
        this._countryCode = countryCode;
    }

    public String getCountryName() {
        return _countryName;
    }

    public void setCountryName(String countryName) {
        this._countryName = countryName;
    }

    /**
     * Returns the field itself, so callers that change the returned map change this Country's
     * regions.
     */
    public IndexedLinkedHashMap<String, Region> getRegions() {
        if (_regionsMap == null)
            _regionsMap = new IndexedLinkedHashMap<>();
        return _regionsMap;
    }

    public void setRegions(Map<String, Region> regionMap) {
        _regionsMap = new IndexedLinkedHashMap<String, Region>(regionMap);
    }

    /**
     * Hint countries have an empty code and no regions, so they carry only a display label.
     */
    public static final Country
            HINT_COUNTRY_EN = new Country("", "Any", null),
            HINT_COUNTRY_PL = new Country("", "Dowolny", null);

    /**
     * The language is lowercased first, so "PL" also selects the Polish hint; null, "en" and any
     * other value give the English one. Both results are shared static instances, so calling a
     * setter on them changes the hint for every caller.
     */
    public static Country getDefault(String lang) {
        Country hint;
        switch ((lang != null ? lang.toLowerCase() : ""))
        {
            case "pl":
                hint = HINT_COUNTRY_PL;
                break;
            case "en":
            default:
                hint = HINT_COUNTRY_EN;
                break;
        }
        return hint;
    }
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_countryCode);
        dest.writeString(_countryName);

        // getRegions is called rather than reading the field, so a null map is replaced by an
        // empty one before _regionsMap.entrySet() below dereferences it.
        int mapSize = getRegions().size();
        dest.writeInt(mapSize);

        // use a set of Entry objects.
        Set<Map.Entry<String, Region>> entrySet = _regionsMap.entrySet();
        // get an iterator.
        Iterator<Map.Entry<String, Region>> i = entrySet.iterator();
        // write each key followed by its region
        while (i.hasNext()) {
            // Key before value, matching the read order in the Parcel constructor.
            Map.Entry<String, Region> set = i.next();
            String key = set.getKey();
            dest.writeString(key);
            Region value = set.getValue();
            dest.writeParcelable(value, flags);
        }

    }

    public Country(Parcel p) {
        _regionsMap = new IndexedLinkedHashMap();
        _countryCode = p.readString();
        _countryName = p.readString();
        int mapSize = p.readInt();
        for (int i = 0; i < mapSize; i++) {
            String key = p.readString();
            // Region's class loader is passed so readParcelable can find the Region class when it
            // rebuilds the object.
            Region region = p.readParcelable(Region.class.getClassLoader());
            _regionsMap.put(key, region);
        }
    }

}
