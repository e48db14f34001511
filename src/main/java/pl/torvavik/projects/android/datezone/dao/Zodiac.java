/*
 * Lists the twelve signs plus NONE, each with a numeric id and a string resource, and looks them
 * up by id through a map built at class load. Display text comes from the resources, using a
 * Context passed per call or stored with setContext for toString. It can also come from overridden
 * names that createFromArray assigns to the constants. Both the context and the overridden names
 * are mutable state shared by every user of the enum.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.R;
import pl.torvavik.os.message.MessageManager;

/**
 * <h1>{@link Zodiac} enum</h1>
 */
public enum Zodiac {

    ARIES(0,R.string.zodiac_aries),
    TAURUS(1,R.string.zodiac_taurus),
    GEMINI(2,R.string.zodiac_gemini),
    CANCER(3,R.string.zodiac_cancer),
    LEO(4,R.string.zodiac_leon),
    VIRGO(5,R.string.zodiac_virgo),
    LIBRA(6,R.string.zodiac_libra),
    SCORPIO(7,R.string.zodiac_scorpio),
    SAGITTARIUS(8,R.string.zodiac_sagittarius),
    CAPRICORN(9,R.string.zodiac_capricorn),
    AQUARIUS(10,R.string.zodiac_aquarius),
    PISCES(11,R.string.zodiac_pisces),
    NONE(12,R.string.any);

    private static final Map<Integer, Zodiac> byId = new HashMap<>();

    static {
        // Fails class initialisation if two constants share an id, keeping getById unambiguous.
        for (Zodiac race : values()) {
            if (byId.put(race.getId(), race) != null) {
                throw new IllegalArgumentException("duplicate id: " + race.getId());
            }
        }
    }
    private String overridenName;

    private Context _context;

    public void setContext(Context context){
        this._context = context;
    }

    private final int _id;
    private final int _rId;

    Zodiac(int id, int rId) {
        this._id = id;
        this._rId = rId;
    }

    public int getResId() {
        return _rId;
    }

    public int getId() {
        return _id;
    }

    public String getIdAsString(){
        // NONE gives an empty string and any other sign its decimal id; for example, LEO gives
        // "4".
        return _id==NONE._id ? MessageManager.EMPTY_STRING  :String.valueOf(_id);
    }

    public static Zodiac getById(int id) {
        return byId.get(id);
    }


    public String getName(Context context){
        return context.getResources().getString(this._rId);
    }

    public static String[] getAllNames(Context context){
        String[] names = new String[byId.size()];
        for (Map.Entry<Integer,Zodiac> entry : byId.entrySet()) {
            // Uses each id as the array index, which works because ids run from 0 to 12 without
            // gaps; NONE lands last.
            names[entry.getKey()] = entry.getValue().getName(context);
        }
        return names;
    }

    @Override
    public String toString() {
        // Relies on setContext having been called for this constant.
        return getName(_context);
    }

    public static Zodiac[] createFromArray(String[] names){
        // Needs at least 13 names: 12 names throw, while with 14 the extra name is ignored. Name i
        // goes to the constant with id i.
        if(values().length>names.length)throw new IllegalArgumentException("Enum size don't fit given names try check size of names");
        int counter = 0;
        for (String name : names) {
            if (counter >= values().length) break;
            getById(counter++).overridenName = name;
        }
        return values();
    }

    public static String[] asOverridenNames(Zodiac[] zodiacs){
        String[] names = new String[zodiacs.length];
        int counter = 0;
        for (Zodiac gender : zodiacs) {
            // Entries are null for constants that createFromArray never named.
            names[counter++]=gender.overridenName;
        }
        return names;
    }

    public static String getOvverridenZodiacName(Zodiac zodiac){
        return getById(zodiac.getId()).overridenName;
    }
}
