/*
 * Enumerates profile preference tags, each pairing a numeric id with a string resource for its
 * label. A static map built at class load indexes the constants by id and fails class
 * initialization if two ids clash. Lookups, name and id lists, and position/index conversions all
 * go through that map, so their order is the map's iteration order, not declaration order.
 * createFromArray writes caller-supplied names into the constants in declaration order, and
 * asOverridenNames reads them back. toString needs setContext to have been called on that constant
 * first.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.R;
import pl.torvavik.os.message.MessageManager;

public enum Preference {
    none(0, R.string.pref_none),
    sixtynine(1, R.string.pref_sixtynine),
    asslicking(73, R.string.pref_asslicking),
    bdsm(2, R.string.pref_bdsm),
    bi(3, R.string.pref_bi),
    bodystocking(75, R.string.pref_bodystocking),
    bondage(48, R.string.pref_bondage),
    bukkake(4, R.string.pref_bukkake),
    pregnancy(35, R.string.pref_pregnancy),
    creampie(5, R.string.pref_creampie),
    cuckold(36, R.string.pref_cuckold),
    depilation(68, R.string.pref_depilation),
    domination(6, R.string.pref_domination),
    scratching(63, R.string.pref_scratching),
    virgin(69, R.string.pref_virgin),
    exhibit(55, R.string.pref_exhibit),
    experiments(37, R.string.pref_experiments),
    electrostims(74, R.string.pref_electrostims),
    facefuck(33, R.string.pref_facefuck),
    facesitting(82, R.string.pref_facesitting),
    fetish(7, R.string.pref_fetish),
    ff(8, R.string.pref_ff),
    footjob(80, R.string.pref_footjob),
    photography(70, R.string.pref_photography),
    gangbang(9, R.string.pref_gangbang),
    bites(64, R.string.pref_bites),
    deepthroat(10, R.string.pref_deepthroat),
    handjob(81, R.string.pref_handjob),
    hetero(61, R.string.pref_hetero),
    homo(60, R.string.pref_homo),
    interracial(66, R.string.pref_interracial),
    cuffs(65, R.string.pref_cuffs),
    latex(11, R.string.pref_latex),
    ballslicking(78, R.string.pref_ballslicking),
    masage(12, R.string.pref_masage),
    masturbation(13, R.string.pref_masturbation),
    minets(76, R.string.pref_minets),
    minis(72, R.string.pref_minis),
    nature(14, R.string.pref_nature),
    orgies(41, R.string.pref_orgies),
    hardsex(15, R.string.pref_hardsex),
    hairs(67, R.string.pref_hairs),
    perversion(16, R.string.pref_perversion),
    piercing(40, R.string.pref_piercing),
    cuddles(38, R.string.pref_cuddles),
    pissing(17, R.string.pref_pissing),
    kisses(39, R.string.pref_kisses),
    swalling(18, R.string.pref_swalling),
    ponczochy(43, R.string.pref_ponczochy),
    rajstopy(44, R.string.pref_rajstopy),
    rimming(19, R.string.pref_rimming),
    chat(62, R.string.pref_chat),
    anal(20, R.string.pref_anal),
    group(21, R.string.pref_group),
    classic(22, R.string.pref_classic),
    oral(23, R.string.pref_oral),
    wiredplaces(24, R.string.pref_wiredplaces),
    carsex(47, R.string.pref_carsex),
    laundry(42, R.string.pref_laundry),
    silicons(79, R.string.pref_silicons),
    sneak(77, R.string.pref_sneak),
    spank(25, R.string.pref_spank),
    squirting(26, R.string.pref_squirting),
    strapon(46, R.string.pref_strapon),
    strings(45, R.string.pref_strings),
    strip(27, R.string.pref_strip),
    swingers(28, R.string.pref_swingers),
    tips(71, R.string.pref_tips),
    treesome1K2M(29, R.string.pref_treesome1K2M),
    treesome1M2K(30, R.string.pref_treesome1M2K),
    submitting(31, R.string.pref_submitting),
    highshoos(34, R.string.pref_highshoos),
    toys(32, R.string.pref_toys),
    crossressing(83, R.string.pref_crossressing),
    tatoos(84, R.string.pref_tatoos),
    selfsucking(85, R.string.pref_selfsucking);

    /**
     * Numeric id used as the key of byId and returned by getId.
     */
    private final int _webId;
    private final int _resId;

    /**
     * Enum constants are single shared instances, so the context set here is seen by every user of
     * this constant in the process.
     */
    public void setContext(Context context) {
        this._context = context;
    }

    private Context _context;

    public int getResId() {
        return _resId;
    }

    public int getId() {
        return _webId;
    }

    public String getIdAsString() {
        // none (id 0) yields MessageManager.EMPTY_STRING instead of "0"; any other constant yields
        // its id as text, e.g. bi gives "3".
        return _webId == none._webId ? MessageManager.EMPTY_STRING : String.valueOf(_webId);
    }

    Preference(int webId, int resId) {
        this._webId = webId;
        this._resId = resId;
    }

    /**
     * Declared after the constants, so the static block below runs once all constants exist and
     * values() is complete.
     */
    private static final Map<Integer, Preference> byId = new HashMap<>();

    static {
        for (Preference e : values()) {
            // put returns the earlier mapping for a repeated id, which makes the duplicate check
            // work. Throwing here fails class initialization, surfacing as
            // ExceptionInInitializerError on first use of the enum.
            if (byId.put(e.getId(), e) != null) {
                throw new IllegalArgumentException("duplicate id: " + e.getId());
            }
        }
    }

    public static Preference getById(int webId) {
        // Returns null for an id with no constant, e.g. getById(49).
        return byId.get(webId);
    }

    public String getName(Context context) {
        return context.getResources().getString(_resId);
    }

    public static String[] getAllNames(Context context) {
        // The map size equals the number of constants, because duplicate ids abort loading.
        String[] ret = new String[byId.size()];
        int counter = 0;
        for (Map.Entry<Integer, Preference> entry : byId.entrySet()) {
            ret[counter++] = entry.getValue().getName(context);
        }
        return ret;
    }

    public static int[] getAllIds() {
        int[] ret = new int[byId.size()];
        int counter = 0;
        for (Map.Entry<Integer, Preference> entry : byId.entrySet()) {
            ret[counter++] = entry.getValue().getId();
        }
        return ret;
    }

    private String overridenName;

    @Override
    public String toString() {
        // Reads the context stored by setContext on this constant, so it fails if setContext was
        // never called.
        return this.getName(_context);
    }

    public static Preference[] createFromArray(String[] names) {
        // Requires at least as many names as constants; extra names are dropped by the break
        // below.
        if (Preference.values().length > names.length) {
            throw new IllegalArgumentException("Enum size don't fit given names try check size of names");
        }
        // names are matched to the constants by their declaration order
        Preference[] preferences = values();
        int counter = 0;
        for (String newName : names) {
            if (counter >= preferences.length) {
                break;
            }
            // This changes the shared constants for the whole process. values() returns a new
            // array each time, but it holds the same objects, so the array returned below carries
            // the new names.
            preferences[counter++].overridenName = newName;
        }
        return values();
    }

    public static String[] asOverridenNames(Preference[] preferences) {
        String[] ret = new String[preferences.length];
        int counter = 0;
        for (Preference preference : preferences) {
            // Constants never given a name through createFromArray yield null.
            ret[counter++] = preference.overridenName;
        }
        return ret;
    }

    public static String getOvverridenZodiacName(Preference zodiac) {
        // The lookup by the constant's own id returns that same constant.
        return getById(zodiac.getId()).overridenName;
    }

    public static int getWebIdAsInt(String webId) {
        int ret;
        try {
            // Any non-numeric text, e.g. "abc", and null both raise NumberFormatException and fall
            // back to none's id, 0.
            ret = Integer.parseInt(webId);
        } catch (NumberFormatException e) {
            ret = Preference.none.getId();
        }
        return ret;
    }

    public static Preference getByPosFromAllNames(int pos) {
        int[] allIds = Preference.getAllIds();
        // Only the upper bound is checked: a position at or past the end gives none. Because
        // getAllNames and getAllIds walk the same unchanged map, a position in the names array
        // matches the same position here.
        return allIds.length > pos ? Preference.getById(allIds[pos]) : Preference.none;
    }

    /**
     * Inverse of getByPosFromAllNames: it returns the position of webId in getAllIds, or -1 if no
     * constant has that id.
     */
    public static int getIndexByWebId(int webId) {
        int counter = 0;
        int ret = -1;
        int[] allIds = Preference.getAllIds();
        for (int pos : allIds) {
            if (pos == webId) {
                ret = counter;
                break;
            }
            counter++;
        }
        return ret;
    }
}
