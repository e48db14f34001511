/*
 * DatezoneSearchData builds the query string for one of three kinds of search: simple, advanced or
 * by nick. getQuery picks the kind from the numeric search type kept by SearchData. Each builder
 * joins key=value pairs taken from SearchData getters and ends with "&" plus the sort order's
 * fragment. The int constructor defaults the sort to LOGIN_DATE and sets the search page URL.
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.projects.android.datezone.network.URLS;

public class DatezoneSearchData extends SearchData {
    /**
     * Each constant carries a complete "key=DESC" fragment that the query builders append as it
     * stands.
     */
    public enum SortBy implements ISorted {
        REGISTRATION_DATE("data_dodania=DESC"),
        LOGIN_DATE("data_akcji=DESC"),
        POPULARITY("najpopularniejsi=DESC");

        private final String _data;

        SortBy(String data) {
            _data = data;
        }

        /**
         * Only ids 0, 1 and 3 are mapped, so getById(2) and any other id return null.
         */
        private static final Map<Integer, SortBy> byId = new HashMap<Integer, SortBy>();

        static {
            byId.put(0, REGISTRATION_DATE);
            byId.put(1, LOGIN_DATE);
            byId.put(3, POPULARITY);
        }

        /**
         * This is an instance method, so a constant is needed to call it. The map is static, so
         * the result is the same whichever constant is used.
         */
        @Override
        public SortBy getById(int id) {
            return byId.get(id);
        }

        @Override
        public String getSortString() {
            return _data;
        }
    }
    /**
     * searchType follows getQuery: 1 is by nick, 2 is simple and 3 is advanced.
     */
    public DatezoneSearchData(int searchType) {
        super(searchType);
        setSortOrder(SortBy.LOGIN_DATE);
        setSearchUrl(URLS.DatezoneUrls.SEARCH_PAGE);
    }
    private final String CB_ON = "on";
    @Override
    protected String getCbOn() {
        return CB_ON;
    }

    /**
     * Defaults to a simple search.
     */
    public DatezoneSearchData() {
        this(2);
    }

    /**
     * Unlike the int constructor, this one sets no sort order and no URL itself.
     */
    public DatezoneSearchData(Parcel p) {
        super(p);
    }
    @Override
    public String getSimpleSearchString() {

        // Values are inserted just as the getters return them, and nothing here encodes them.
        // getSortOrder must not be null. For example, with LOGIN_DATE sorting the query ends in
        // "&page=<page>&data_akcji=DESC".
        return "action=search&mode=simple&search=search&sex=" +
                getSearchedGender() +
                "&country=" +
                getCountryCode() +
                "&region=" +
                getRegionIdAsString() +
                "&city=" +
                getPlace() +
                "&distance=" +
                getPlaceDistance() +
                "&age_from=" +
                getAgeFroAsString() +
                "&age_to=" +
                getAgeToAsString() +
                "&with_images=" +
                getOnlyWithPhotosString() +
                "&with_videos=" +
                getOnlyWithFilmsAsString() +
                "&verified=" +
                getOnlyVerifiedAsString() +
                "&online=" +
                getOnlyOnlineAsString() +
                "&page=" +
                getPageAsString() +
                "&" +
                getSortOrder().getSortString();
    }


    @Override
    public String getAdvancedSearchString() {
        // Extends the simple query with searcher gender, purpose, preferences, height range,
        // figure, zodiac, hair, kids, relationship, drinking and smoking fields, in the same
        // append-only style.
        return "action=search&mode=advanced&search=search&sex=" +
                getSearchedGender() +
                "&who_search=" +
                getWhoSearchGender() +
                "&country=" +
                getCountryCode() +
                "&region=" +
                getRegionIdAsString() +
                "&city=" +
                getPlace() +
                "&distance=" +
                getPlaceDistance() +
                "&purpose=" +
                getPurpose() +
                "&preferences=" +
                getPreferenceWebIdString() +
                "&age_from=" +
                getAgeFroAsString() +
                "&age_to=" +
                getAgeToAsString() +
                "&height_from=" +
                getHeightFromAsString() +
                "&height_to=" +
                getHeightToAsString() +
                "&figure_type=" +
                getWeightId() +
                "&zodiac=" +
                getZodiacIdAsString() +
                "&hair=" +
                getHairIdAsString() +
                "&kids=" +
                getChildrenIdAsString() +
                "&relationship=" +
                getRelationshipIdAsString() +
                "&drinking=" +
                getAlcoholIdAsString() +
                "&smoking=" +
                getCigarettesIdAsString() +
                "&with_images=" +
                getOnlyWithPhotosString() +
                "&with_videos=" +
                getOnlyWithFilmsAsString() +
                "&verified=" +
                getOnlyVerifiedAsString() +
                "&online=" +
                getOnlyOnlineAsString() +
                "&page=" +
                getPageAsString() +
                "&" +
                getSortOrder().getSortString();
    }

    @Override
    public String getByNickSearchString() {
        // Uses only the nick, the page and the sort order, and ignores every location and profile
        // filter.
        return "mode=nick&search=search&action=search&nick=" +
                getNick() +
                "&page=" +
                getPageAsString() +
                "&" +
                getSortOrder().getSortString();
    }

    @Override
    public String getQuery() throws SearchData.UnsetException {
        String query;
        switch (getSearchType()) {
            case 2:
                query = getSimpleSearchString();
                break;
            case 3:
                query = getAdvancedSearchString();
                break;
            case 1:
                query = getByNickSearchString();
                break;
            default:
                throw new SearchData.UnsetException(
                        "Search type not set! Set first - search type!!!");
        }
        return query;
    }

    public static final Parcelable.Creator<DatezoneSearchData> CREATOR = new Parcelable.Creator<DatezoneSearchData>() {
        @Override
        public DatezoneSearchData createFromParcel(Parcel in) {
            return new DatezoneSearchData(in);
        }

        @Override
        public DatezoneSearchData[] newArray(int size) {
            return new DatezoneSearchData[size];
        }
    };
}
