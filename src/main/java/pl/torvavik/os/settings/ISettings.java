package pl.torvavik.os.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.annotation.Keep;

import java.util.Map;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.android.threads.IAwareComponent;
import pl.torvavik.os.android.threads.IOnBootComponent;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.IOnActivate;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;

/**
 * Interface obsługi ustawień aplikacji
 */
@Keep
public interface ISettings<C extends IOnBootComponent<C>> extends IAwareComponent<C>, ISettingsBase {
    /**
     * Deskryptor interfejsu
     */
    String DESCRIPTOR = "ISettings";

    /**
     * Stała z brakiem wersji kodu aplikacji
     */
    int NO_VERSION_CODE = -2;


    /**
     * Zwraca stringa z nazwa zdefiniowaną w zasobach aplikacji
     *
     * @param context context aplikacji
     * @return nazwa aplikacji
     */
    String getProjectName(Context context);

    /**
     * Pobierz tablicę acl
     *
     * @return acl
     */
    int[][] getACL_DEF();

    /**
     * Nadpisanie acl definitions
     *
     * @param acls acls
     */
    void overrideAclDefinitions(int[][] acls);

    /**
     * User agent dla połączeń sieciowych aplikacji
     *
     * @return user agent
     */
    String getUserAgent();

    /**
     * Limit liczby powiadomień profilu
     *
     * @return limit
     */
    int getProfileNotificationsCountLimit(int id);


    /**
     * Czy włączony limit liczby użytkowników
     *
     * @return true jeśli włączony
     */
    boolean getEnableUserLimitCount();

    /**
     * Zwraca serwer proxy aplikacji
     *
     * @return string z adresem proxy
     */
    String getProxyAddress();

    /**
     * Zwraca port
     *
     * @return port proxy
     */
    String getProxyPort();

    /**
     * Zwraca true jeśli proxy w ustawieniach aplikacji jest włączone
     *
     * @return true jeśli włączone proxy
     */
    boolean getProxyEnabled();

    /**
     * Zwraca język interfejsu wspierany przez urządzenie
     *
     * @return język w string
     */
    String getDeviceSupportedGuiLang();

    /**
     * Zwraca wersję aplikacji
     *
     * @return wersja jako string
     */
    String getVersionString();

    /**
     * Zwraca kod aktualnej wersji aplikacji
     *
     * @return intowy kod wersji
     */
    int getVersionCode();

    /**
     * Zwraca kod wersji wariantu
     *
     * @return kod wersji wariantu
     */
    String getVersionVariantCode();

    /**
     * Metoda wywolywana podczas ustawiania trybu debugowania
     */
    void onStrictDebugEnabled(boolean enabled);


    /**
     * Zwraca drawable nieokreślonego postępu
     *
     * @return drawable postępu
     */
    Drawable getProgressIndeterminateDrawable();

    Drawable getBackgroundDrawable(boolean is_apps_bg);

    /**
     * Getter for text color in background
     *
     * @return id color
     */
    @ColorInt
    @NonNull
    int getBackgroundTextColor();


    /**
     * Getter for icon color for toolbar
     *
     * @return id icon color
     */
    @ColorInt
    int getToolbarTextColor();

    /**
     * Clear Ion cache
     */
    void clearIonCache();

    /**
     * Flaga testowania aplikacji
     *
     * @return true jeśli włączony test
     */
    boolean isFakeDataEnabled();

    /**
     * @return - język treści użytkownika lub domyślny wspierany
     */
    String getUserContentLangOrDefaultSupported();


    /**
     * Zwraca ostatnia wersje kodu aplikacji
     *
     * @return wersja
     */
    int getLastStoredInstalledAppVersionCode();

    /**
     * Zapisuje ostatnia wersje kodu aplikacji
     *
     * @return zapisano
     */
    boolean storeLastInstalledAppVersionCode();


    /**
     * Ustawia domyślny adres
     *
     * @return - true gdy ustawiono
     */
    boolean setDefaultAddress();

    /**
     * Zwraca czas w ms, do którego licencja jest aktualna
     *
     * @return data timeout
     */
    long getLicenseTimeoutDateAsLong();

    /**
     * Zapisz czas timeout licencji w ms
     *
     * @param timeout data timeout
     * @return zapisano
     */
    boolean storeLicenseTimeOutDateAsLong(long timeout);

    /**
     * Zwraca ostatni login
     *
     * @return ostatni logi
     */
    String getStoredUserLogin();

    /**
     * Zapisz ostatni login do preferencji
     *
     * @param login login uzytkownika
     * @return zapisano
     */
    boolean setStoredUserLogin(String login);


    /**
     * Getter dla nazwy usera
     *
     * @return domyślna nazwa dla usera
     */
    String getDefaultUserLogin();

    int getConversationDownloadCountLimit();

    boolean getNotificationAboutAppActions();

    boolean getAppNewMessagesState();

    boolean getPushNewMessagesState();

    boolean getPushNotificationState();

    boolean getConversationStackFromBottom();

    boolean getIncludeLogcat();

    int getSocketReadTimeOut();


    void cleanupPreferences();

    String getDownloadLink(Context context);

    String getPlayLink(Context context);

    String getAmazonLink(Context context);

    IUserMessage getUserMessage(String userAndConv);

    boolean isVariantDiscontinued();

    String getReplacedDownloadLink(Context context);

    String getReplacedPlayLink(Context context);

    boolean isAdjustAndDownloadTagsEnabled();

    void requestDeinitializedState();

    /*
     *Modules
     */

    /**
     * Czy firebase FW jest dostępny
     *
     * @return true jeśli jest
     */
    boolean isFirebaseFrameworkEnabled();

    /**
     * Czy moduł ustawień jest dostępny
     *
     * @return true jeśli jest
     */
    boolean isSettingsFrameworkEnabled();

    /**
     * Czy moduł permissions jest dostępny
     *
     * @return true jeśli jest
     */
    boolean isPermissionFrameworkEnabled();

    /**
     * Czy komponent o wskazanym id jest włączony
     *
     * @return true jeśli jest
     */
    boolean isComponentEnabled(int component);

    /**
     * Interfejs reklam
     *
     * @return interfejs reklam
     */
    AdsInterfaces getAdsInterface();

    /**
     * Interfejs eventów
     *
     * @return interfejs eventów
     */
    EventsInterfaces getEventsInterface();


    /**
     * Ustawia globalne proxy dla Ion
     */
    void setGlobalIonProxy(boolean ulid);

    /**
     * Overload of getUserMessage that takes a map of sources and a ulid instead of a single
     * string.
     */
    IUserMessage getUserMessage(Map<String, String> sources, String ulid);

    Map<Integer, String> getEnabledThemes();


    /**
     * Returns the time as a long, while storeAppInstalledTransientInnNMillis takes it as a String.
     */
    long getAppInstaledTransientMillis();

    boolean storeAppInstalledTransientInnNMillis(String millis);


    /**
     * Zapisze flagę działania serwisu powiadomień
     * @param mode zapisywana flaga
     * @return true gdy zapisano
     */
    boolean setNotificationServiceWorkingFlag(boolean mode);


    /**
     * Get additional login field name
     * @return name of field to add
     */
    String getAddLoginFieldName();

    /**
     * Get additional login field value delimitier
     * @return delimiter for real value
     */
    String getAddLoginFieldValueDelim();

    boolean setTheme(Context context,String theme);


    /**
     * Counterpart of getAddLoginFieldName.
     */
    boolean saveAddLoginFieldName(String field_name);

    /**
     * Counterpart of getAddLoginFieldValueDelim.
     */
    boolean saveAddLoginFieldValueDelim(String delim);


    /**
     * Wariant z wersją
     *
     * @return wariant z wersją
     */
    String getVariantWithVersion();

    /**
     * The Si settings tags.
     */
    interface SettingsTags
    {
        /**
         * The default BaseSettings constructor passes the literal "S-D", the same text as this
         * constant, not the constant itself. Changing the value here does not change that default
         * name.
         */
        String DEVICE_TAG = "S-D";
        String SETTINGS_TAG = "S-S";
        String FIREBASE_TAG = "S-F";
    }
    /**
     * The type Si settings scopes.
     */
    @interface SettingsScopes {
        /**
         * scopa z ustawieniami
         */
        public static final String SETTINGS = "settings";
        /**
         * scopa z uprawnieniami
         */
        public static final String PERMISSIONS = "permissions";
        /**
         * scopa firebase
         */
        public static final String FIREBASE = "firebase";
    }


    @interface ComponentIds {
        /**
         * Uncknown id
         */
        int NONE = 0;
        /**
         * EVENTS Ads
         */
        int ADS = 1;
        /**
         * EVENTS FEATURE_BASIC_EVENTS
         */
        int EVENTS = 2;
        /**
         * FEATURE FEATURE_LOGGING
         */
        int LOGGING = 3;
        /**
         * FW
         */
        int FIREBASE_FRAMEWORK = 4;
        /**
         * Permissions
         */
        int PERMISSION_FRAMEWORK = 5;
    }

    /**
     * Wersjonowanie właściwości
     * w postaci
     * <variant>.<major>
     */
    @interface VariantVersions {
        /**
         * Version strings take the form variant.major. For example "beta.v1" is BuildVariants.BETA
         * with major "v1". UNKNOWN_VERSION and UNCUT_VERSION reuse the bare variant names
         * "unknown" and "uncut", so they hold no dot, and splitting them at '.' yields a single
         * part.
         */
        String UNKNOWN_VERSION = BuildVariants.UNKNOWN;
        String BETA_V1 = "beta.v1";
        String STANDARD_V1 = "standard.v1";
        String STANDARD_V2 = "standard.v2";
        String UNCUT_VERSION = BuildVariants.UNCUT;
        String PRO_V1 = "pro.v1";
        String LITE_V1 = "lite.v1";
    }

    /**
     * Warianty budowania i dystrybucji
     */
    @interface BuildVariants {
        /**
         * Unknown
         */
        String UNKNOWN = "unknown";
        /**
         * Wersja LITE
         */
        String LITE = "lite";
        /**
         * Wersja PRO
         */
        String PRO = "pro";
        /**
         * Wersja STANDARD
         */
        String STANDARD = "standard";
        /**
         * Wersja UNCUT
         */
        String UNCUT = "uncut";
        /**
         * Wersja BETA
         */
        String BETA = "beta";
    }

    /**
     * The type Si preference activity kind.
     */
    @interface PreferenceActivityKind {
        /**
         * Primary activity
         */
        int PRIMARY = 1;
        /**
         * Secondary activity
         */
        int SECONDARY = 2;
    }


    /**
     * Identyfikatory plików preferencji.
     */
    @interface PreferenceFileIds {
        /**
         * Ids 0–10 name the per-area preference files. The core, extra and legacy ids sit at 100,
         * 200 and 300, with CORE_BACKUP and CORE_TEMP (110, 111) inside the 100 group.
         * getPreferenceFileName and getSharedPreferenceForName take these values, so two ids must
         * never share a number.
         */
        int DEFAULT = 0;
        int MAIN = 1;
        int ADS = 2;
        int EVENTS = 3;
        int FIREBASE = 4;
        int PERMISSIONS = 5;
        int THEME = 6;
        int PROXY = 7;
        int NETWORK = 8;
        int PROFILE = 9;

        int CONVERSATION = 10;

        /**
         * The constant CORE_FILE.
         */
        int CORE_FILE = 100;
        /**
         * The constant CORE_BACKUP.
         */
        int CORE_BACKUP = 110;
        /**
         * The constant CORE_TEMP.
         */
        int CORE_TEMP = 111;
        /**
         * The constant EXTRA_FILE.
         */
        int EXTRA_FILE = 200;
        /**
         * The constant LEGACY_FILE.
         */
        int LEGACY_FILE = 300;
    }
    /**
     * Stała z nazwa key przechowywanej wersji aplikacji
     */
    String STORED_VERSION_CODE_KEY = "stored_version_code_key";
    /**
     * Nazwa klucza do przechowania wiadomosci do uzytkownika z changelog
     */
    String ORIGINAL_CHANGELOG_FILE_SAVE_KEY = "messageToUserKey";

    /**
     * Zapisuje changelog
     *
     * @param changelog treść changelogu
     * @return true gdy zapisano
     */
    boolean storeChangelog(Map<String, String> changelog);

    /**
     * Wczytuje ostatnio zapisany changelog
     *
     * @return true gdy wczytano
     */
    boolean loadLastStoredChangelog();

    /**
     * Usuwa zapisany changelog
     *
     * @return true gdy usunięto
     */
    boolean deleteStoredChangelog();

    /**
     * Same signature as IShortSettings.getContext, so a class implementing both interfaces
     * satisfies them with one method.
     */
    Context getContext();

    /**
     * Zwraca widoczność komponentu
     *
     * @return widoczność komponentu
     */
    int getComponentVisibility(int component);

    /*
     * White icons for toolbar
     */
    IExtDrawable getToolbarExDrawable();

    /**
     * Despite the name this returns an IExtDrawable, not a color int. The color can be read
     * through getColorOfDrawable.
     */
    IExtDrawable getSecColor();

    IExtDrawable getCaution();

    /**
     * Also an IExtDrawable rather than a color int, like getSecColor.
     */
    IExtDrawable getPrimColor();

    boolean isEmojiEnabled();

    /**
     * Text size dla telefonu
     *
     * @return domyślny text size
     */
    int getDefaultTextSize();

    /**
     * Czy ma być używana historia nawigacji.
     *
     * @return - true gdy pamiętane historie
     */
    boolean isNavigationHistoryEnabled();

    /**
     * Wyciąga tablicę integerów zawierajacą resid'y headerów, które mają być enabled
     *
     * @return - tablice odpowiednich resid'ów
     */
    int[] getSafeEnabledPreferenceHeaderList();

    /**
     * Domyślny okres ważności listy znajomych.
     *
     * @return - okres jako int
     */
    int getDefaultFriendListValidPeriod();

    /**
     * Zwraca czy allowNumberPicker ma mieć flagę focussable czy nie
     *
     * @return - true jeśli ma być, false jeśli nie
     */
    boolean isAllowNumberPickerFocusableEnabled();

    /**
     * Sprawdza czy dozwolone pobieranie przed wyświetleniem
     *
     * @return - true jeśli dozwolone
     */
    boolean allowDownloadBeforeShow();

    /**
     * Sprawdza czy to pierwsza synchronizacja
     *
     * @return - true jeśli pierwsza
     */
    boolean isFirstSync(boolean disable);

    /**
     * Getter dla nazwy preferencji w danym preferencefragment
     *
     * @param fileId resource id dla nazwy dla preferencefragment
     * @return - nazwa jako string
     */
    String getPreferenceFileName(@PreferenceFileIds int fileId);

    /**
     * Zwraca wariant bez wersji
     *
     * @return wariant
     */
    String getUnVersionedVariant();

    /**
     * Returns this application's ITheme, not android.content.res.Resources.Theme.
     */
    ITheme getTheme();

    /**
     * Zwraca sharedPreference dla danego id
     *
     * @param fileId - id preferencji
     * @return - sharedpreference (jeśli zawiodło to brak)
     */
    SharedPreferences getSharedPreferenceForName(@PreferenceFileIds int fileId);

    /**
     * Zwraca aktywność preferencji dla danego id
     *
     * @param kind - identyfikator aktywnosci do otwarcia
     * @return - klasa aktywnosci
     */
    Class<? extends PreferenceActivity> getPreferenceActivityClassName(@PreferenceActivityKind int kind);

    <P extends PreferenceActivity, F extends PreferenceFragment> boolean openPreferenceActivityFragment(final Context context, final
    Class<P> actiClassName, final Class<F> fragClassName, Bundle bundle, int
                                                                                action);

    /**
     * Otwiera ustawienia
     *
     * @return true gdy otwarto
     */
    boolean openSettings(Context context, int action);

    /**
     * Czy moze zostać ponownie użyta fabryka socketów
     */
    boolean reuseSocketFactory();

    /**
     * Pobiera domyślną wartość oceny użytkownika
     *
     * @return wartość jako int
     */
    int getDefaultRateValue();

    /**
     * Pobiera domyślną wartość ticków
     *
     * @return wartość jako string
     */
    String getDefaultAlarmReceiverInterval();

    /**
     * Pobiera wartość właściwą dla alarm service
     *
     * @return załadowana wartosc id wartosci interwału
     */
    int getAlarmReceiverInterval();

    /**
     * Zwraca flagę zezwolenia na używanie domyślnej wartości
     *
     * @return - true jeśli zezwolone, false w dowolnym innym przypadku
     */
    boolean isDefaultRateEnabled();

    /**
     * Ustawia listę włączonych headerów preferencji
     */
    void setEnabledPreferenceHeaderList(int[] header_resids);

    /**
     * Returns nothing, so any result has to reach the caller through listener. Packets are keyed
     * by Integer, and stored_licence is a value typed by IPacket.PacketCode.
     */
    void activateUserPacket(IOnActivate listener, Map<Integer, ? extends IPacket> packets, final
    @IPacket.PacketCode int stored_licence, String packet_code,
                            String packet_name);

    /**
     * Metoda zwraca flagę mówiącą o tym czy należy spróbować pobrać dane z serwera.
     *
     * @return - true jeśli powinno się pobrać, false w dowolnym innym przypadku
     */
    boolean shouldForceReadMessagesFromServer();


    /**
     * Metoda zwraca property dla zautomatyzowanej metody
     * obsługi konwersacji dla metodnie numerpickera.
     *
     * @return - true jeśli metoda ma być obsłużona automatycznie, false w dowolnym innym przypadku
     */
    boolean isAutoConversationRemoteStatusCheckEnabled();

    /**
     * Gets information about whether phpDebug has temporary set.
     *
     * @return - true jesli jedynie czasowo
     */
    boolean isSetPhpDebugCookiesPreferenceEnabled();

    /**
     * Get flag if checking for new app version is enabled.
     *
     * @return - flaga zezwolenia return
     */
    boolean isAppNewVersionCheckingEnabled();

    /**
     * Zwraca czy ustawiono jawny poziom debugowania.
     *
     * @return - true jeśli ustawiono
     */
    boolean getPreferenceExplicitDebugLevel();

    boolean isInitialized();

    boolean isProfileButtonDrawerEnabled();

    /**
     * Takes the name as a plain string, so nothing at compile time checks that a matching entry
     * exists.
     */
    @Keep
    boolean is(String name);

    /**
     * Binds listener onString schanged
     */
    void bindCurrentListener(PreferenceFragment fragment, SharedPreferences.OnSharedPreferenceChangeListener listener);

    /**
     * Unbinds listener onString schanged
     */
    void unBindCurrentListener(PreferenceFragment fragment);

    Preference.OnPreferenceClickListener getOnResetPreferencesClickListener();

}
