/*
 * Groups the country, region, place and optional distance fields of a user's address. Its
 * constructor turns them into an Address value, with missing fields becoming empty strings and the
 * region text going through Region.parse. getQuery encodes country, region and place as request
 * parameters, and can send the region's additional value instead of its main value.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.UnsupportedEncodingException;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.users.profile.UserAddressFields;
import pl.torvavik.os.users.profile.UserLocation;

public class UserAddress implements UserAddressFields {
    @Override
    public UserLocation getAddress() {
        return _address;
    }

    /**
     * Built once in the constructor from the field values at that moment. The field references are
     * kept separately for the getters and for getQuery.
     */
    private UserLocation _address;
    private UserField _countryField;
    private UserField _regionField;
    private UserField _placeField;
    private UserField _distanceField;

    /**
     * Has no distance field, so the address's distance is the empty string and hasDistanceField
     * returns false.
     */
    public UserAddress(UserField countryField, UserField regionField, UserField placeField) {
        this(countryField, regionField, placeField, null);
    }

    public UserAddress(UserField countryField, UserField regionField, UserField placeField, UserField distanceField) {
        _countryField = countryField;
        _regionField = regionField;
        _placeField = placeField;
        _distanceField = distanceField;
        _address = new Address(getValueOrEmpty(countryField),
                Region.parse(getValueOrEmpty(regionField)),
                getValueOrEmpty(placeField),
                getValueOrEmpty(distanceField));
    }

    /**
     * A null field becomes the empty string. A present field already returns the empty string for
     * a null value, so this never yields null.
     */
    private String getValueOrEmpty(UserField field) {
        return field != null ? field.getFieldValue() : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public UserField getCountryField() {
        return _countryField;
    }

    @Override
    public UserField getPlaceField() {
        return _placeField;
    }

    @Override
    public UserField getRegionField() {
        return _regionField;
    }

    /**
     * Joins three pairs made by UtilsHttp.getPair with ampersands, in the order country, region,
     * place. The distance field is never part of the query. Missing fields still add their key,
     * with an empty value.
     */
    public String getQuery(boolean dbOrCityOnly, boolean encodeParams) throws UnsupportedEncodingException {
        String country = UtilsHttp.getPair("kraj", getValueOrEmpty(getCountryField()), encodeParams);
        String region = UtilsHttp.getPair("wojewodztwo", getValueOtherField(getRegionField(), dbOrCityOnly), encodeParams);
        String place = UtilsHttp.getPair("miejscowosc", getValueOrEmpty(getPlaceField()), encodeParams);
        return country + AsciiStrings.STRING_AMPERSAND + region + AsciiStrings.STRING_AMPERSAND + place;
    }


    /**
     * The additional value is used only when dbOrCityOnly is true and the field exists.
     * getAddValue is not defaulted, so a region built without an additional value hands null to
     * getPair.
     */
    private String getValueOtherField(UserField udf, boolean dbOrCityOnly) {
        return udf != null && dbOrCityOnly ? udf.getAddValue() : getValueOrEmpty(udf);
    }

    @Override
    public UserField getDistanceField() {
        return _distanceField;
    }

    @Override
    public boolean hasCountryField() {
        return getCountryField() != null;
    }

    @Override
    public boolean hasRegionField() {
        return getRegionField() != null;
    }

    @Override
    public boolean hasPlaceField() {
        return getPlaceField() != null;
    }

    @Override
    public boolean hasDistanceField() {
        return getDistanceField() != null;
    }
}
