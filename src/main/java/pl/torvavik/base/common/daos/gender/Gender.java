/*
 * Enumerates gender choices, each with an id, a search value and a string resource for its label.
 * A static lookup map holds only FEMALE through NONE, so COUPLE_FIRST and COUPLE_SECOND can't be
 * found by id or listed. getAllIds, getAllNames, getIndexByWebId and getByPosFromAllNames all walk
 * that one unchanged map, so a position in one matches the same position in the others. Text ids
 * are parsed by getWebIdAsInt, which maps unparsable input to NONE's id. Context, conversion
 * delegate and overridden name are mutable per constant, so a value set on a constant is seen by
 * every user of it.
 */
package pl.torvavik.base.common.daos.gender;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.constrains.base.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

/**
 * Represents Gender
 */
public enum Gender {
   FEMALE(0, 0, R.string.female),
    MALE(1, 1, R.string.male),
    COUPLE(2, 2, R.string.couple),
    TRANS(3, 3, R.string.trans),
    NONE(4, 4, R.string.any),
    COUPLE_FIRST(5,5, R.string.gender_mine),
    COUPLE_SECOND(6,6, R.string.gender_partner)
    ;

    // internal
    private static final Map<Integer, Gender> idMap = new HashMap<>();

    /**
     * Held per constant, so it must be set on each constant before calling to() on it.
     */
    private GenderConversionDelegate conversionDelegate;

    /**
     * Only toString reads this; when it is unset, toString returns the resource id as text.
     */
    private Context context;
    static {
        for (Gender gender : Gender.values()) {
            // Search values are compared with NONE's value of 4, so ids 0 to 4 enter the map and
            // the couple entries 5 and 6 are skipped.
            if(gender.getSearchId() <= NONE.getSearchId()) { // only non calculated search values
                // put returns the previous mapping, so two constants sharing an id make class
                // initialisation fail with IllegalArgumentException.
                if (idMap.put(gender.getId(), gender) != null) {
                    throw new IllegalArgumentException("duplicate id: " + gender.getId());
                }
            }
        }
    }
    public boolean hasConversionDelegate() {
        return getConversionDelegate() != null;
    }

    public void setConversionDelegate(GenderConversionDelegate delegate) {
        this.conversionDelegate = delegate;
    }
    public GenderConversionDelegate getConversionDelegate() {
        return conversionDelegate;
    }
    public void setContext(Context context) {
        this.context=context;
    }

    Gender(int genderId, int genderSearchId, int strId){
        this.genderId= genderId;
        this.searchValue = genderSearchId;
        this.resId= strId;
    }

    // internal id
    private final int genderId;
    private int searchValue;
    /**
     * Set by createFromArray by declaration position; it stays null until then, and
     * asOverridenNames and getOvverridenGenderName return that null as is.
     */
    private String overriddenName;
    private final int resId;

    public int getResId() {
        return resId;
    }

    public int getId(){
        return genderId;
    }

    public int getSearchId(){
        return searchValue;
    }

    public String getIdAsStringUntouched() {
        return String.valueOf(getId());
    }

    /**
     * NONE yields AsciiStrings.STRING_EMPTY instead of its id, so MALE gives "1";
     * getIdAsStringUntouched gives "4" for NONE.
     */
    public String getIdAsString() {
        if(getId() == NONE.getId())
            return AsciiStrings.STRING_EMPTY;
        else
            return String.valueOf(getId());
    }
    public static Gender getById(int id){
        // Ids outside the map, such as 5, 6 or -1, make HashMap.get return null rather than NONE.
        return idMap != null ? idMap.get(id) : NONE;
    }
    public static Gender getById(String id) {
        // Unparsable text falls back to NONE's id, so "abc" gives NONE while "6" gives null.
        int _id = getWebIdAsInt(id);
        return getById(_id);
    }
    public String getName(Context context){
        return context.getResources().getString(getResId());
    }
    @Override
    public String toString() {
        return context != null ? getName(context) : String.valueOf(getResId());
    }

    public static String[] getAllNames(Context context){
        // Sized by the map, so it holds five labels, in the map's iteration order, which getAllIds
        // shares.
        String[] res = new String[idMap.size()];
        int no = 0;
        for (Map.Entry<Integer, Gender> integerGenderEntry : idMap.entrySet())
        {
            final int _i = no++;
            res[_i] = integerGenderEntry.getValue().getName(context);
        }
        return res;
    }

    public static String[] asOverridenNames(Gender[] from)
    {
        String[] res = new String[from.length];
        int no =0;
        for (Gender item : from)
        {
            final int _i = no++;
            res[_i] = item.overriddenName;
        }
        return res;
    }

    public static int[] getAllIds(){
        int[] res = new int[idMap.size()];
        int no = 0;
        for (Map.Entry<Integer, Gender> integerGenderEntry : idMap.entrySet())
        {
            final int _i = no++;
            res[_i] = integerGenderEntry.getValue().getId();
        }
        return res;
    }

    public static Gender[] createFromArray(String[] from)
    {
        // More names than constants are rejected; fewer names leave the remaining constants
        // unchanged. Names go out in declaration order, so {"a","b"} sets FEMALE to a and MALE to
        // b.
        if(from.length >values().length) throw new IllegalArgumentException("Enum size don't fit given names try check size of names");
        int i = 0;
        for (String s : from)
        {
            values()[i++].overriddenName = s;
        }
        // values() returns a new array on each call, but its elements are the shared constants, so
        // the names stay for later callers.
        return Gender.values();
    }

    public static String getOvverridenGenderName(Gender nonTab)
    {
        return nonTab.overriddenName;
    }
    public static Gender getByPosFromAllNames(int pos)
    {
        int[] all = getAllIds();
        // The position indexes getAllIds, so pos 0 to 4 resolve through the map and pos 5 or more
        // gives NONE; pos must not be negative.
        return all.length > pos ? getById(all[pos]) : Gender.NONE;
    }

    public static int getIndexByWebIdString(String webId)
    {
        // Unparsable text becomes NONE's id 4, so "x" returns NONE's index.
        int webIdInt = getWebIdAsInt(webId);
        return getIndexByWebId(webIdInt);
    }

    public static int getIndexByWebId(int webId)
    {
        int[] all = getAllIds();
        int i =0;
        for (int gender : all)
        {
            if(gender == webId) return i;
            i++;
        }
        // Returned for ids that are not in the map, such as 5 or 6.
        return -1;
    }
    public static int getWebIdAsInt(String webId) {
        int _int;
        try{
            // Integer.parseInt also throws NumberFormatException for null, so null maps to NONE's
            // id as well.
            _int = Integer.parseInt(webId);
        }catch (NumberFormatException ne)
        {
            _int=Gender.NONE.getId();
        }
        return _int;
    }

    public int getSearchValue(String forWebId)
    {
        int asInt = getWebIdAsInt(forWebId);
        // The search value comes back only when the text matches this constant's id, otherwise
        // NONE's: MALE with "1" gives 1, and with "2" gives 4.
        return (asInt == getId()) ? searchValue : NONE.searchValue;
    }
    public String getSearchValueAsString(String forWebId)
    {
        return String.valueOf(getSearchValue(forWebId));
    }
    
    public <T> T to(Class<T> ofClass) {
        // Throws IllegalStateException when no delegate was set on this particular constant.
        if (!hasConversionDelegate())
            throw new IllegalStateException(
                    "Gender delegate for conversion not set -set first delegate calling Gender" +
                            ".setConversionDelegate(IGenderConversionDelegate)");
        return getConversionDelegate().to(ofClass, this);
    }

    private Gender coupleFirst;
    private Gender coupleSecond;
    public Gender getCoupleFirst() {
        return (coupleFirst != null) ? coupleFirst : NONE;
    }
    public Gender getCoupleSecond() {
        return (coupleSecond != null) ? coupleSecond : NONE;
    }
}
