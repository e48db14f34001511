/*
 * A fixed set of race options, each with a numeric id from 0 to 7 and a string resource for its
 * display name. A static id-to-constant map is built when the class loads, and lookups and
 * getAllNames go through it. createFromArray writes replacement names onto the shared constants,
 * and asOverridenNames and getOvverridenRaceName read them back. That state therefore lives for
 * the whole process and is seen by every caller.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.R;
import pl.torvavik.os.message.MessageManager;

public enum Race {

    ASIAN(0, R.string.race_asian),
    BLACK(1, R.string.race_black),
    INDONESIAN(2, R.string.race_indonesian),
    LATINO(3, R.string.race_latino),
    MIDDLE_EAST(4, R.string.race_middle_east),
    INDIANS(5, R.string.race_indians),
    WHITE(6, R.string.race_white),
    NONE(7, R.string.any);

    /**
     * Set through setContext and used only by toString; until it is set, toString has no Context
     * to resolve the name with.
     */
    private Context context;
    private final int _id;
    private final int _rId;

    private String overridenName;

    public void setContext(Context context) {
        this.context = context;
    }

    private Race(int id, int rId) {
        this._id = id;
        this._rId = rId;
    }

    public int getResId() {
        return _rId;
    }


    public int getId() {
        return _id;
    }

    /**
     * NONE maps to an empty string rather than "7", so "any" sends no id.
     */
    public String getIdAsString() {
        return _id == NONE._id ? MessageManager.EMPTY_STRING : String.valueOf(_id);
    }


    private static final Map<Integer, Race> byId = new HashMap<>();

    static {
        for (Race r : values()) {
            if (byId.put(r.getId(), r) != null) {
                throw new IllegalArgumentException("duplicate id: " + r.getId());
            }
        }
    }

    public static Race getById(int id) {
        return byId.get(id);
    }

    public String getName(Context context) {
        return context.getResources().getString(_rId);
    }

    /**
     * Each name goes into the slot equal to its id, which works because the ids run 0 to 7 with no
     * gaps. For example, WHITE with id 6 fills all[6].
     */
    public static String[] getAllNames(Context context) {
        String[] all = new String[byId.size()];
        for (Map.Entry<Integer, Race> item : byId.entrySet()) {
            all[item.getKey()] = item.getValue().getName(context);
        }
        return all;
    }

    @Override
    public String toString() {
        return getName(context);
    }

    /**
     * Needs at least as many names as constants, otherwise it throws. Names are assigned in order
     * to ids 0, 1, 2 and so on, and any extra names are ignored. With 9 names, the ninth is
     * dropped.
     */
    public static Race[] createFromArray(String[] names) {

        // samo sprawdzanie i konwersja

        if (values().length > names.length) {
            throw new IllegalArgumentException("Enum size don't fit given names try check size of names");
        }

        int counter = 0;

        for (String name : names) {
            if (counter >= values().length) {
                break;
            }
            getById(counter).overridenName = name;
            counter++;
        }
        return values();
    }

    /**
     * Returns the replacement names in the order of the given array; an entry is null for any
     * constant never set by createFromArray.
     */
    public static String[] asOverridenNames(Race values[]) {

        String[] overriden = new String[values.length];
        int counter = 0;
        for (Race gender : values) {
            overriden[counter] = gender.overridenName;
            counter++;
        }
        return overriden;
    }

    public static String getOvverridenRaceName(Race instance) {
        return getById(instance.getId()).overridenName;
    }
}
