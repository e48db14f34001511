/*
 * Holds a user's location as country code, numeric region id, place name and distance text, and
 * exposes it through the UserLocation interface. The country code, distance and region name
 * getters return AsciiStrings.STRING_EMPTY instead of null, while getPlace returns the stored
 * value as is. The text form of the region comes from passing the numeric id to Region.parse.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.users.profile.UserLocation;

public class Address implements UserLocation {
    private String _regionName;
    private String _countryCode;
    private int _regionId;
    private String _placeName;
    private String _placeDistance;

    public Address(String countryCode, int regionId, String placeName, String distance) {
        _countryCode = countryCode;
        _regionId = regionId;
        _placeName = placeName;
        _placeDistance = distance;
    }

    public void setCountryCode(String countryCode) {
        _countryCode = countryCode;
    }

    public void setRegionId(int regionId) {
        _regionId = regionId;
    }

    public void setPlace(String place) {
        _placeName = place;
    }

    public void setPlaceDistance(String placeDistance) {
        _placeDistance = placeDistance;
    }

    /**
     * Every string starts as null and the region id as -2; the getters below turn those nulls into
     * the empty-string constant, except getPlace, which still returns null.
     */
    public Address() {
        this(null, -2, null, null);
    }

    @Override
    public String getPlace() {
        return _placeName;
    }

    @Override
    public int getRegionId() {
        return _regionId;
    }

    @Override
    public String getPlaceDistance() {
        // Callers get the empty-string constant instead of null, so they can use the result
        // without a null check.
        return _placeDistance == null ? AsciiStrings.STRING_EMPTY : _placeDistance;
    }

    @Override
    public String getCountryCode() {
        return _countryCode == null ? AsciiStrings.STRING_EMPTY : _countryCode;
    }

    public String getRegionName() {
        return _regionName == null ? AsciiStrings.STRING_EMPTY : _regionName;
    }

    @Override
    public String getRegionIdAsString() {
        // Goes through getRegionId, so the text always matches the id set last by the constructor
        // or setRegionId.
        return Region.parse(getRegionId());
    }

}
