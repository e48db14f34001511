/*
 * Enumerates a fixed set of choices, each with a numeric id from 1 to 7 and a string resource. A
 * static map filled in declaration order indexes the constants by id. Display names come either
 * from resources through a Context, or from a per-constant override name set by createFromArray,
 * which pairs array positions with ids starting at 1. The Context used by toString and the
 * override names are mutable fields on the enum constants, which are single instances, so setting
 * them affects every holder of a constant.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;

public enum Sylwetka {
    PUSZYSTA(   1, R.string.sylwetka_puszysta),
    PRZECIETNA( 2, R.string.sylwetka_przecietna),
    SZCZUPLA(   3, R.string.sylwetka_szczupla),
    UMIESNIONA( 4, R.string.sylwetka_umiesniona),
    WYSPORTOWANA( 5, R.string.sylwetka_wysportowana),
    KILKA_KILO_ZA_DUZO( 6, R.string.sylwetka_kilka_kilo_za_duzo),
    NONE(      7, R.string.any);

    private static final Map<Integer, Sylwetka> byId = new LinkedHashMap<>();
    // index all constants by id, rejecting duplicate ids
    static {
        for (Sylwetka race : Sylwetka.values()) {
            if (byId.put(race.getId(), race) != null) {
                throw new IllegalArgumentException("duplicate id: " + race.getId());
            }
        }
    }

    /**
     * Stays null until createFromArray reaches this constant's id.
     */
    private String overridenName;

    public void setContext(Context context) {
        _context = context;
    }

    private Context _context;

    private final int _id;
    private final int _rId;
    Sylwetka(int id, int rId){
        this._id = id;
        this._rId = rId;
    }
    public int getResId(){
        return _rId;
    }
    public int getId(){
        return _id;
    }
    /**
     * NONE maps to the empty string instead of "7"; every other constant gives its id in decimal,
     * e.g. SZCZUPLA gives "3".
     */
    public String getIdAsString(){
        return _id == NONE._id ? AsciiSymbols.STRING_EMPTY : String.valueOf(_id);
    }
    public static Sylwetka getById(int id){
        return byId.get(id);
    }
    public String getName(Context context){
        return context.getResources().getString(_rId);
    }
    /**
     * The LinkedHashMap keeps declaration order, so index 0 holds PUSZYSTA's name and index 6
     * holds NONE's name.
     */
    public static String[] getAllNames(Context context){
        final String [] names = new String[byId.size()];
        int i = 0;
        for (Map.Entry<Integer, Sylwetka> entry : byId.entrySet() ) {
            names[i++] = entry.getValue().getName(context);
        }
        return names;
    }
    /**
     * Requires setContext first, because getName reads the string through the stored Context.
     */
    @Override
    public String toString(){
        return getName(_context);
    }

    /**
     * Throws when the array has fewer entries than the 7 constants. Entries past the seventh find
     * no constant by id and are skipped. array[0] becomes PUSZYSTA's override name and array[6]
     * becomes NONE's. The method returns all constants.
     */
    public static Sylwetka[] createFromArray(String [] array){
        if(Sylwetka.values().length>array.length){
            throw new IllegalArgumentException("Enum size don't fit given names try check size of names");
        }
        int i = 0;
        for (String s:array) {
            // ids start at 1
            Sylwetka sylwetka = Sylwetka.getById(i + 1);
            if (sylwetka != null) {
                sylwetka.overridenName = s;
            }
            i++;
        }
        return Sylwetka.values();
    }

    /**
     * Copies each constant's override name in array order, giving null for a constant that
     * createFromArray never covered.
     */
    public static String[] asOverridenNames(Sylwetka[] array){
        String[] result = new String[array.length];
        int i = 0;
        for (Sylwetka s:array) {
            result[i++] = s.overridenName;
        }
        return result;
    }

    /**
     * Looking up the constant by its own id returns that same constant, so the result equals
     * sign.overridenName.
     */
    public static String getOvverridenZodiacName(Sylwetka sign){
        return Sylwetka.getById(sign.getId()).overridenName;
    }
}
