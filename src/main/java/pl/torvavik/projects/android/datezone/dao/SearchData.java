/*
 * Abstract holder for search filters such as gender, age, height, lifestyle ids, location, flags,
 * sort order and result page. Subclasses supply the checkbox "on" value and build the query
 * strings. Most string getters turn a filter at its default or full-range value into an empty
 * string, so that filter is left out of the request. The object moves through Parcelable, and the
 * read order in SearchData(Parcel) must match writeToParcel field for field.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.os.users.profile.UserLocation;

public abstract class SearchData implements Parcelable, Serializable {

    public @interface SearchType {
        int NULL = -1;
        int BY_NAME = 1;
        int SIMPLE = 2;
        int ADVANCED = 3;
    }

    /**
     * A sort option; writeToParcel casts it to Serializable, so implementations must be
     * Serializable or parceling throws.
     */
    public interface ISorted {

        String getSortString();

        ISorted getById(int id);

        int ordinal();
    }

    /**
     * These range bounds also serve as "no filter" markers: a range end equal to its bound is sent
     * as an empty string.
     */
    public static final int MIN_AGE = 18;
    public static final int MAX_AGE = 99;
    public static final int MIN_HEIGHT = 140;
    public static final int MAX_HEIGHT = 220;
    public static final int MIN_PENIS = 5;
    public static final int MAX_PENIS = 25;

    private String _searchUrl;
    private UserLocation _address;
    private String _searchedGender;
    private int _ageFrom;
    private int _ageTo;
    private String _whoSearchGender;
    private String _purpose;
    private String _zodiacId;
    private String _raceId;
    private String _biustSize;
    private int _heightFrom;
    private int _heightTo;
    private String _weightId;
    private String _preferenceId;
    private int _penisFrom;
    private int _penisTo;
    private String _hairId;
    private String _nick;
    private
    @SearchType
    int _searchType;
    private boolean _onlyWithFilm;
    private boolean _onlyWithPhotos;
    private boolean _onlyOnline;
    private boolean _onlyVerified;
    private boolean _strict;
    private String _relationshipId;
    private String _childrenId;
    private String _alcoholId;
    private String _cigarettesId;
    private long _resultPage;
    private ISorted _sortBy;
    /**
     * Transient, so Java serialization drops it, but writeToParcel does carry it as an int. When
     * true, getChildrenIdAsString exchanges the want and don't-want ids.
     */
    private transient boolean _swap;
    private String _baseUrl;

    public boolean getSwap() {
        return _swap;
    }

    public String getSearchUrl() {
        return _searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this._searchUrl = searchUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this._baseUrl = baseUrl;
    }


    public String getBaseUrl() {
        return _baseUrl;
    }


    public UserLocation getAddress() {
        return _address;
    }

    public void setAddress(UserLocation address) {
        this._address = address;
    }

    /**
     * The order photos, films, online, verified, strict must match setBooleans and the five-slot
     * array read in SearchData(Parcel).
     */
    public boolean[] getBooleans() {
        return new boolean[]{
                getOnlyWithPhotos(),
                getOnlyWithFilms(),
                getOnlyOnline(),
                getOnlyVerified(),
                isStrict()
        };
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Page and base URL are not
     * carried, so a parceled copy starts at page 0 with no base URL. The boolean array must be
     * length 5 to match what was written.
     */
    public SearchData(Parcel source) {
        setSearchUrl(source.readString());
        setSearchedGender(source.readString());
        setWhoSearchGender(source.readString());
        setPurpose(source.readString());
        setPreferenceId(source.readString());
        setRaceId(source.readString());
        setZodiacId(source.readString());
        setBiustSize(source.readString());
        setHairId(source.readString());
        setAlcoholId(source.readString());
        setCigarettesId(source.readString());
        setRelationshipId(source.readString());
        setChildrenId(source.readString());
        setAgeFrom(source.readInt());
        setAgeTo(source.readInt());
        setHeightFrom(source.readInt());
        setHeightTo(source.readInt());
        setWeightId(source.readString());
        setPenisFrom(source.readInt());
        setPenisTo(source.readInt());
        boolean[] booleans = new boolean[5];
        source.readBooleanArray(booleans);
        setBooleans(booleans);
        setSearchType(source.readInt());
        settNick(source.readString());
        setSwap(source.readInt() == 1);
        setAddress((UserLocation) source.readSerializable());
        setSortOrder((ISorted) source.readSerializable());
    }

    public SearchData() {
        this(SearchType.SIMPLE);
    }

    /**
     * Every text filter starts empty, ranges start at their full bounds, and both genders start as
     * Gender.NONE's id. With these defaults, every range getter returns an empty string.
     */
    public SearchData(@SearchType int searchType) {
        _searchType = searchType;
        _purpose = AsciiStrings.STRING_EMPTY;
        _raceId = AsciiStrings.STRING_EMPTY;
        _zodiacId = AsciiStrings.STRING_EMPTY;
        _biustSize = AsciiStrings.STRING_EMPTY;
        _penisFrom = MIN_PENIS;
        _penisTo = MAX_PENIS;
        _hairId = AsciiStrings.STRING_EMPTY;
        _alcoholId = AsciiStrings.STRING_EMPTY;
        _cigarettesId = AsciiStrings.STRING_EMPTY;
        _relationshipId = AsciiStrings.STRING_EMPTY;
        _childrenId = AsciiStrings.STRING_EMPTY;

        _swap = false;
        _sortBy = null;

        _ageFrom = MIN_AGE;
        _ageTo = MAX_AGE;
        _heightFrom = MIN_HEIGHT;
        _heightTo = MAX_HEIGHT;
        _weightId = AsciiStrings.STRING_EMPTY;
        _whoSearchGender = Gender.NONE.getIdAsString();
        _searchedGender = Gender.NONE.getIdAsString();

    }

    public int getSearchType() {
        return _searchType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Children id is written raw, not through the swapping getter, so a read-back copy keeps
        // the stored id along with the swap flag.
        dest.writeString(this.getSearchUrl());
        dest.writeString(this.getSearchedGender());
        dest.writeString(this.getWhoSearchGender());
        dest.writeString(this.getPurpose());
        dest.writeString(this._preferenceId);
        dest.writeString(this.getRaceIdAsString());
        dest.writeString(this.getZodiacIdAsString());
        dest.writeString(this.getBiustSize());
        dest.writeString(this.getHairIdAsString());
        dest.writeString(this.getAlcoholIdAsString());
        dest.writeString(this.getCigarettesIdAsString());
        dest.writeString(this.getRelationshipIdAsString());
        dest.writeString(this._childrenId);
        dest.writeInt(this.getAgeFrom());
        dest.writeInt(this.getAgeTo());
        dest.writeInt(this.getHeightFrom());
        dest.writeInt(this.getHeightTo());
        dest.writeString(this.getWeightId());
        dest.writeInt(this.getPenisFrom());
        dest.writeInt(this.getPenisTo());
        dest.writeBooleanArray(getBooleans());
        dest.writeInt(this.getSearchType());
        dest.writeString(this.getNick());
        dest.writeInt(this.getSwap() ? 1 : 0);
        dest.writeSerializable(this.getAddress());
        dest.writeSerializable((Serializable) this.getSortOrder());
    }

    /**
     * The array needs at least five entries, in the order getBooleans produces them.
     */
    public void setBooleans(boolean[] booleans) {
        setOnlyWithPhotos(booleans[0]);
        setOnlyWithFilms(booleans[1]);
        setOnlyOnline(booleans[2]);
        setOnlyVerified(booleans[3]);
        setStrict(booleans[4]);
    }

    public void setSearchType(@SearchType int searchType) {
        _searchType = searchType;
    }


    public void setSwap(boolean swap) {
        this._swap = swap;
    }

    public boolean isStrict() {
        return _strict;
    }

    public void setStrict(boolean strict) {
        this._strict = strict;
    }


    public String getNick() {
        return _nick;
    }

    public void settNick(String nick) {
        this._nick = nick;
    }


    /**
     * Built by subclasses; UnsetException is declared so they can refuse to build a query when a
     * required filter is not set.
     */
    public abstract String getQuery() throws UnsetException;


    public String getSearchedGender() {
        return _searchedGender;
    }

    public void setSearchedGender(String searchedGender) {
        this._searchedGender = searchedGender;
    }

    public String getWhoSearchGender() {
        return _whoSearchGender;
    }

    public void setWhoSearchGender(String whoSearchGender) {
        this._whoSearchGender = whoSearchGender;

    }

    /**
     * The setter ignores null, but the Parcel constructor can still leave the field null, so the
     * getter maps null to empty.
     */
    public String getPurpose() {
        return _purpose != null ? _purpose : AsciiStrings.STRING_EMPTY;
    }

    public void setPurpose(String purpose) {
        if (purpose != null) {
            this._purpose = purpose;
        }
    }

    /**
     * These location getters return an empty string when no address has been set, so no request
     * parameter ends up as null.
     */
    public String getCountryCode() {
        final UserLocation address = getAddress();
        return address != null ? address.getCountryCode() : AsciiStrings.STRING_EMPTY;
    }

    public String getRegionIdAsString() {
        final UserLocation address = getAddress();
        return address != null ? address.getRegionIdAsString() : AsciiStrings.STRING_EMPTY;
    }


    public String getPlace() {
        final UserLocation address = getAddress();
        return address != null ? address.getPlace() : AsciiStrings.STRING_EMPTY;
    }

    public String getPlaceDistance() {
        final UserLocation address = getAddress();
        return address != null ? address.getPlaceDistance() : AsciiStrings.STRING_EMPTY;
    }

    /**
     * Age 18 gives an empty string and age 25 gives "25". The conditional mixes a String with an
     * int, so the int is boxed and String.valueOf(Object) prints it.
     */
    public String getAgeFroAsString() {
        return String.valueOf(_ageFrom == MIN_AGE ? AsciiStrings.STRING_EMPTY : _ageFrom);
    }

    public void setAgeFrom(int ageFrom) {
        this._ageFrom = ageFrom;
    }

    /**
     * Mirrors the lower-bound getter: 99 gives an empty string, and any other age gives its
     * digits.
     */
    public String getAgeToAsString() {
        return String.valueOf(_ageTo == MAX_AGE ? AsciiStrings.STRING_EMPTY : _ageTo);
    }

    public int getAgeFrom() {
        return _ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this._ageTo = ageTo;
    }

    public int getAgeTo() {
        return _ageTo;
    }


    public String getPreferenceWebIdString() {
        return _preferenceId != null ? _preferenceId : AsciiStrings.STRING_EMPTY;
    }

    public void setPreferenceId(String preferenceId) {
        this._preferenceId = preferenceId;
    }

    public void setOnlyWithFilms(boolean onlyWithFilms) {
        this._onlyWithFilm = onlyWithFilms;
    }

    /**
     * The "on" text comes from the subclass's getCbOn; an unchecked flag gives an empty string, so
     * that parameter is left out.
     */
    public String getOnlyWithFilmsAsString() {
        return _onlyWithFilm ? getCbOn() : AsciiStrings.STRING_EMPTY;
    }

    public boolean getOnlyWithFilms() {
        return _onlyWithFilm;
    }

    public void setOnlyWithPhotos(boolean onlyWithPhotos) {
        this._onlyWithPhotos = onlyWithPhotos;
    }

    public String getOnlyWithPhotosString() {
        return _onlyWithPhotos ? getCbOn() : AsciiStrings.STRING_EMPTY;
    }

    public boolean getOnlyWithPhotos() {
        return _onlyWithPhotos;
    }

    public void setOnlyOnline(boolean onlyOnline) {
        this._onlyOnline = onlyOnline;
    }

    public String getOnlyOnlineAsString() {
        return _onlyOnline ? getCbOn() : AsciiStrings.STRING_EMPTY;
    }

    public boolean getOnlyOnline() {
        return _onlyOnline;
    }

    public void setOnlyVerified(boolean onlyVerified) {
        this._onlyVerified = onlyVerified;
    }

    public String getOnlyVerifiedAsString() {
        return _onlyVerified ? getCbOn() : AsciiStrings.STRING_EMPTY;
    }

    protected abstract String getCbOn();


    public boolean getOnlyVerified() {
        return _onlyVerified;
    }

    /**
     * Page 0 gives an empty string, and setPageToNext moves from 0 to 1. getPage narrows the long
     * counter to int.
     */
    public String getPageAsString() {
        return _resultPage != 0 ? String.valueOf(_resultPage) : AsciiStrings.STRING_EMPTY;
    }

    public int getPage() {
        return (int) _resultPage;
    }

    public void setPageToNext() {
        this._resultPage += 1;
    }

    public void setSortOrder(ISorted sortOrder) {
        this._sortBy = sortOrder;
    }

    public ISorted getSortOrder() {
        return _sortBy;
    }

    /**
     * dla par zwraca pusty ciąg, w innym przypadku wartość szukanej płci
     */
    private String determineSearchGender(Gender gender) {
        String ret;
        switch (gender) {
            case COUPLE_FIRST:
            case COUPLE_SECOND:
                ret = AsciiStrings.STRING_EMPTY;
                break;
            default:
                ret = gender.getSearchValueAsString(getSearchedGender());
        }
        return ret;
    }


    /**
     * Like the age getters: 220 for the upper bound or 140 for the lower gives an empty string.
     */
    public String getHeightToAsString() {
        return _heightTo != MAX_HEIGHT ? String.valueOf(_heightTo) : AsciiStrings.STRING_EMPTY;
    }

    public String getHeightFromAsString() {
        return _heightFrom != MIN_HEIGHT ? String.valueOf(_heightFrom) : AsciiStrings.STRING_EMPTY;
    }

    public String getWeightId() {
        return _weightId != null ? _weightId : AsciiStrings.STRING_EMPTY;
    }

    public void setWeightId(String weightId) {
        if (weightId != null) {
            this._weightId = weightId;
        }
    }

    public void setZodiacId(String zodiacId) {
        this._zodiacId = zodiacId;
    }

    public void setRaceId(String raceId) {
        this._raceId = raceId;
    }

    public String getRaceIdAsString() {
        return _raceId;
    }

    public String getZodiacIdAsString() {
        return _zodiacId;
    }

    public void setHeightFrom(int heightFrom) {
        this._heightFrom = heightFrom;
    }

    public void setHeightTo(int heightTo) {
        this._heightTo = heightTo;
    }

    public int getHeightFrom() {
        return _heightFrom;
    }

    public int getHeightTo() {
        return _heightTo;
    }

    /**
     * 25 as the upper bound or 5 as the lower is left out as an empty string; for example, a lower
     * bound of 8 gives "8".
     */
    public String getPenisToAsString() {
        return _penisTo != MAX_PENIS ? String.valueOf(_penisTo) : AsciiStrings.STRING_EMPTY;
    }

    public String getPenisFromAsString() {
        return _penisFrom != MIN_PENIS ? String.valueOf(_penisFrom) : AsciiStrings.STRING_EMPTY;
    }

    public void setPenisFrom(int penisFrom) {
        this._penisFrom = penisFrom;
    }

    public void setPenisTo(int penisTo) {
        this._penisTo = penisTo;
    }


    public int getPenisTo() {
        return _penisTo;
    }

    public int getPenisFrom() {
        return _penisFrom;
    }

    public String getBiustSize() {
        return _biustSize != null ? _biustSize : AsciiStrings.STRING_EMPTY;
    }

    public void setBiustSize(String biustSize) {
        this._biustSize = biustSize;
    }

    private static final String CHILDREN_WANT = "1";
    private static final String CHILDREN_DONT_WANT = "2";


    /**
     * może zwróci inna wartość jeśli hasNot/has kiedyś będą zamienione miejscami
     */
    public String getChildrenIdAsString() {
        String value;
        // With swap on, "1" gives "2" and "2" gives "1"; any other id passes through unchanged.
        // With swap off, the stored id is returned as is.
        if (_swap) {
            switch (_childrenId) {
                case CHILDREN_WANT:
                    value = CHILDREN_DONT_WANT;
                    break;
                case CHILDREN_DONT_WANT:
                    value = CHILDREN_WANT;
                    break;
                default:
                    value = _childrenId;
                    break;
            }
        } else {
            value = _childrenId;
        }
        return value;
    }

    private static final String DISTANCE_ONLY_CITY = "0";

    public String getRelationshipIdAsString() {
        return _relationshipId;
    }

    public String getCigarettesIdAsString() {
        return _cigarettesId;
    }

    public String getHairIdAsString() {
        return _hairId;
    }

    public void setAlcoholId(String id) {
        this._alcoholId = id;
    }

    public void setChildrenId(String id) {
        this._childrenId = id;
    }

    public void setRelationshipId(String id) {
        this._relationshipId = id;
    }

    public void setCigarettesId(String id) {
        this._cigarettesId = id;
    }

    public void setHairId(String id) {
        this._hairId = id;
    }

    public String getAlcoholIdAsString() {
        return _alcoholId;
    }

    public abstract String getSimpleSearchString();

    public abstract String getAdvancedSearchString();

    public abstract String getByNickSearchString();

    /**
     * An inner class, not a static one, so creating it needs an enclosing SearchData instance.
     */
    public class UnsetException extends InstantiationException {
        public UnsetException(String s) {
            super(s);
        }
    }
}
