package pl.torvavik.base.android.adapters.headers;

import android.preference.PreferenceActivity.Header;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.ISettings;

/**
 * klasa wrapera header
 */
public class ExtendedHeaderWrapper {

    /**
     * wartość w trybie kolory
     */
    static public final int IS_COLOR = 1;

    /**
     * wartość w trybie resource id
     */
    static public final int IS_RES = -1;
    /**
     * zarezerwowana wartość zwracana w przypadku braku wartości w headerze extra
     */
    private static final int NO_EXTRAS_VALUE = -99;
    /**
     * stała pozycji pierwszej
     */
    static final public int POSITION_FIRST = 0;
    /**
     * stała pozycji ostatniej
     */
    static final public int POSITION_LAST = -1;
    /**
     * stała pozycji niezdefiniowanej
     */
    static final public int POSITION_UNDEFINED = -2;
    public static final String HEADER_TITLE_COLOR_ENABLED_KEY = "title_color_enabled_key";
    public static final String HEADER_TITLE_COLOR_DISABLED_KEY = "title_color_disabled_key";
    public static final String HEADER_SUMMARY_COLOR_ENABLED_KEY = "summary_color_enabled_key";
    public static final String HEADER_SUMMARY_COLOR_DISABLED_KEY = "summary_color_disabled_key";
    public static final String HEADER_TITLE_COLOR_ENABLED_RC_KEY = "title_color_enabled_res_or_color_key";
    public static final String HEADER_TITLE_COLOR_DISABLED_RC_KEY = "title_color_disabled_res_or_color_key";
    public static final String HEADER_SUMMARY_COLOR_ENABLED_RC_KEY = "summary_color_enabled_res_or_color_key";
    public static final String HEADER_SUMMARY_COLOR_DISABLED_RC_KEY = "summary_color_disabled_res_or_color_key";
    public static final String HEADER_POSITION_KEY = "position_key";
    /**
     * z domyślna wartość dla czy dozwolone jest dodawanie headera restarta
     */
    static private boolean _restartHeaderEnabledDefault = true;
    /**
     * obiekt headera activity
     */
    private Header _header;
    /**
     * wartość czy header ma być enabled
     */
    private boolean _enabled;
    /**
     * kolor w trybie enabled wersji resource lub koloru
     */
    @ColorRes
    private int _titleColorEnabledRes = 0;
    /**
     * kolor w trybie disabled wersji resource lub koloru
     */
    @ColorRes
    private int _titleColorDisabledRes = 0;
    /**
     * kolor tytułu podsumowania w trybie enabled wersji resource lub koloru
     */
    @ColorRes
    private int _summaryColorEnabledRes = 0;
    /**
     * kolor tytułu puspodsumowania w trybie disabled wersji resource lub koloru
     */
    @ColorRes
    private int _summaryColorDisabledRes = 0;

    /**
     * getLogger logera root
     *
     * @return
     */
    static private Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * konstruktor
     *
     * @param ph
     */
    public ExtendedHeaderWrapper(Header ph, boolean enabled) {
        _header = ph;
        _enabled = enabled;
    }

    /**
     * konstruktor
     *
     * @param ph
     */
    public ExtendedHeaderWrapper(Header ph) {
        this(ph, false);
    }


    /**
     * zwrot base headera
     *
     * @return
     */
    public Header getHeader() {
        return _header;
    }

    /**
     * getter czy jest enabled
     *
     * @return
     */
    public boolean isHeaderEnabled() {
        return _enabled;
    }

    /**
     * getter czy ma kolor w enabled
     * @return
     */
    public boolean hasEnabledHeaderTitleColor() {
        return getEnabledHeaderColorRes() != 0;
    }

    /**
     * getter koloru w enabled
     * @return
     */
    @ColorRes
    public int getEnabledHeaderColorRes() {
        // The value 0 means "not loaded yet", so a non-zero color is cached for the life of the
        // wrapper and later changes to the header extras are not seen. A 0 read from the extras is
        // read again on every call.
        _titleColorEnabledRes = _titleColorEnabledRes != 0 ? _titleColorEnabledRes : getHeaderColorRes(this.HEADER_TITLE_COLOR_ENABLED_KEY);
        return _titleColorEnabledRes;
    }

    /**
     * getter czy ma kolor w disabled
     * @return
     */
    public boolean hasDisabledHeaderTitleColor() {
        return getDisabledHeaderColorRes() != 0;
    }

    /**
     * czy ma podsumowanie w trybie disabled
     * @return
     */
    public boolean hasDisabledHeaderSummaryColor() {
        return getDisabledHeaderSummaryColorRes() != 0;
    }

    /**
     * getter pidsumowania w trybie disabled
     * @return
     */
    @ColorRes
    public int getDisabledHeaderSummaryColorRes() {
        _summaryColorDisabledRes = _summaryColorDisabledRes != 0 ? _summaryColorDisabledRes : getHeaderColorRes(this.HEADER_SUMMARY_COLOR_DISABLED_KEY);
        return _summaryColorDisabledRes;
    }

    /**
     * czy ma podsumowanie w trybie enabled
     * @return
     */
    public boolean hasEnabledHeaderSummaryColor() {
        return getEnabledHeaderSummaryColorRes() != 0;
    }

    /**
     * getter pidsumowania w trybie enabled
     * @return
     */
    @ColorRes
    public int getEnabledHeaderSummaryColorRes() {
        _summaryColorEnabledRes = _summaryColorEnabledRes != 0 ? _summaryColorEnabledRes : getHeaderColorRes(this.HEADER_SUMMARY_COLOR_ENABLED_KEY);
        return _summaryColorEnabledRes;
    }

    /**
     * getter koloru w disabled
     * @return
     */
    @ColorRes
    public int getDisabledHeaderColorRes() {
        _titleColorDisabledRes = _titleColorDisabledRes != 0 ? _titleColorDisabledRes : getHeaderColorRes(this.HEADER_TITLE_COLOR_DISABLED_KEY);
        return _titleColorDisabledRes;
    }

    /**
     * kolor z extras headera dla klucza lub 0 gdy brak
     * @param forKey
     * @return
     */
    @ColorRes
    public int getHeaderColorRes(String forKey) {
        int wanted = tryUnpackFromHeaderIntExtras(forKey);
        // NO_EXTRAS_VALUE marks a missing key so callers get 0 instead. A stored value of exactly
        // -99 is also reported as 0.
        return wanted != NO_EXTRAS_VALUE ? wanted : 0;
    }

    /**
     * zwrawca wstępnie wybranej pozycji do ustawieniek
     * @return
     */
    public int getHeaderWantedPositionFromExtras() {
        // A missing header, missing extras or missing key all give POSITION_UNDEFINED (-2).
        int positionWanted = tryUnpackFromHeaderIntExtras(HEADER_POSITION_KEY, POSITION_UNDEFINED);
        return positionWanted;
    }

    /**
     * unpack extras header
     *
     * @param key
     * @return
     */
    private int tryUnpackFromHeaderIntExtras(String key) {
        return tryUnpackFromHeaderIntExtras(key, NO_EXTRAS_VALUE);
    }

    /**
     * unpack extras header
     * @param key
     * @param def
     * @return
     */
    private int tryUnpackFromHeaderIntExtras(String key, int def) {
        // A null header or null extras give def without touching the Bundle. Bundle.getInt also
        // returns def when the key is absent.
        return (_header != null && _header.extras != null) ?
                _header.extras.getInt(key, def) :
                def;
    }

    /**
     * setter colu headera
     *
     * @param res
     * @return
     */
    public ExtendedHeaderWrapper setHeaderColorRes(@ColorRes int res) {
        // Only the enabled title color is set here. Because the getter keeps any non-zero value,
        // calling this before the first read makes it override the extras.
        _titleColorEnabledRes = res;
        return this;
    }

    /**
     * funkcja rzutująca
     *
     * @param target
     * @return
     */
    static public List<ExtendedHeaderWrapper> to(List<Header> target) {
        return to(target, null);
    }

    /**
     * funkcja rzutująca
     *
     * @param target
     * @return
     */
    static public List<ExtendedHeaderWrapper> to(List<Header> target, ISettings settings) {
        List<ExtendedHeaderWrapper> extendedHeaderWrappers = new ArrayList<ExtendedHeaderWrapper>();
        // A null list yields an empty result.
        if (target != null) {
            // Without settings the permission list is empty, so only the restart header can come
            // out enabled.
            int[] permHedList = (settings != null ? settings.getSafeEnabledPreferenceHeaderList() : new int[0]);
            for (Header ph : target) {
                // The restart header is enabled without consulting the permission list. Every
                // other header needs its id in permHedList.
                boolean enabled = isAllowed(ph);
                if (!enabled) {
                    // Each int of the array is boxed to Integer here.
                    for (Integer permH : permHedList) {
                        getLogger().trace("ph: {}, eh.long: {}", (ph != null ? ph.id : "null"), (permH != null ? permH : "null"));
                        // The assignment keeps the first match and stops the scan. When no id
                        // matches, enabled stays false.
                        if ((enabled = isSameId(ph, permH)))
                            break;
                    }
                }
                // A null entry in target still gets a wrapper, always disabled, so positions match
                // the input list.
                ExtendedHeaderWrapper extendedHeaderWrapper = new ExtendedHeaderWrapper(ph, enabled);
                extendedHeaderWrappers.add(extendedHeaderWrapper);
            }
        }
        applyRepositioning(extendedHeaderWrappers);
        return extendedHeaderWrappers;
    }

    /**
     * setter default czy ma być dozwolony headeer restartu
     *
     * @param setVal
     */
    public static void setAllowRestartHeaderDefault(boolean setVal) {
        // Static: this affects every later call to to(...) in the process, not just one list.
        _restartHeaderEnabledDefault = setVal;
    }

    /**
     * getter czy dozwolony jest restart header
     *
     * @return
     */
    protected static boolean restartHeaderEnabled() {
        return _restartHeaderEnabledDefault;
    }


    /**
     * check czy jest dozwolony header konkretny
     *
     * @param ph
     * @return
     */
    private static boolean isAllowed(Header ph) {
        // Only the header whose id equals R.id.restart qualifies, and only while the static
        // default is true.
        return ph != null && restartHeaderEnabled() && ph.id == R.id.restart;
    }


    /**
     * sprawdza czy id header jest równe id w zestaw
     *
     * @param ph
     * @param permH
     * @return
     */
    private static boolean isSameId(Header ph, Integer permH) {
        // permH is checked for null before it is unboxed for the id comparison.
        return ph != null && permH != null && permH == ph.id;
    }


    /**
     * aplikacja ewentualnych repozycji
     *
     * @param headerWrappers
     */
    private static void applyRepositioning(List<ExtendedHeaderWrapper> headerWrappers) {
        //todo apply position
        getLogger().warn("method not implemented yet: {}", StackTraceInfo.getCurrentMethodName());
    }

    public boolean isHeaderTitleColorOrRes(boolean enabled) {
        // Only an extras value of exactly IS_COLOR (1) means a raw color. A missing key, IS_RES
        // (-1) or any other value means a resource id.
        return tryUnpackFromHeaderIntExtras(enabled ? HEADER_TITLE_COLOR_ENABLED_RC_KEY : HEADER_TITLE_COLOR_DISABLED_RC_KEY) == IS_COLOR;
    }

    public boolean isHeaderSummaryColorOrRes(boolean enabled) {
        return tryUnpackFromHeaderIntExtras(enabled ? HEADER_SUMMARY_COLOR_ENABLED_RC_KEY : HEADER_SUMMARY_COLOR_DISABLED_RC_KEY) == IS_COLOR;
    }
}
