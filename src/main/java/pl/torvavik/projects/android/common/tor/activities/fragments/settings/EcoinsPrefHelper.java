/*
 * Reads and writes ecoins preferences; every preference this class touches directly sits in
 * settings group 100. Most predicates come in pairs: a short overload that applies a class default
 * constant, and a full one that takes an explicit default, with each predicate tied to one string
 * resource key. The location id comes either from a value the space service cached or from
 * LocationServiceHelper, depending on the location-service flag. The "trust mode allowed" checks
 * combine a session trust test with the matching autostart flag being off.
 */
package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.services.location.LocationServiceHelper;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

@Keep
public class EcoinsPrefHelper {

    // *******************************************************************************************
    // *                                      DEFAULTS
    // *******************************************************************************************
    @Keep
    public static final int DEFAULT_NEXT_TIMEOUT_MIN = 5;

    /**
     * isSimpleModeEnabled does not apply this default itself, so a caller has to pass it as dv.
     */
    @Keep
    public static final boolean DEFAULT_SIMPLE_MODE_ENABLED = true;

    /**
     * The short overload of getItraMpuAllOrAdmobEnabledPksByPrefSettings passes this default, so
     * an unset key reads as true there.
     */
    @Keep
    public static final boolean DEFAULT_ONLY_ADMOB_ENABLED = true;

    /**
     * Because this default is true, an unset key makes getEcoinsLocationIdSettingsOrService return
     * the id cached from the service.
     */
    @Keep
    public static final boolean DEFAULT_USE_LOCATION_SERVICE_LOCATION_MODE_ENABLED = true;

    /**
     * The autostart defaults are false, so each autostart mode stays off until its key is written.
     */
    @Keep
    public static final boolean DEFAULT_AUTOSTART_INSTALLED_ENABLED = false;

    @Keep
    public static final boolean DEFAULT_ECOINS_SPACE_SERVICE_IRUN_AUTOSTART_MODE_ENABLED = false;

    @Keep
    public static final boolean DEFAULT_ECOINS_SPACE_SERVICE_ITRA_AUTOSTART_MODE_ENABLED = false;

    @Keep
    public static final boolean DEFAULT_ECOINS_SPACE_SERVICE_ICON_AUTOSTART_MODE_ENABLED = false;

    /**
     * Notification sound and lights default to on when their keys are unset.
     */
    @Keep
    public static final boolean DEFAULT_ECOINS_SPACE_SERVICE_NOTIFY_SOUND_MODE_ENABLED = true;

    @Keep
    public static final boolean DEFAULT_ECOINS_SPACE_SERVICE_NOTIFY_LIGHTS_MODE_ENABLED = true;

    // *******************************************************************************************
    // *
    // *
    // *                 ECOINS AUTO
    // *
    // *
    // *******************************************************************************************

    // ******************************************************************************************
    // *
    // *                 BOOLEAN GETTERS SETTER
    // *
    // *******************************************************************************************


    public static boolean getBooleanEcoinsAuto(Context c,ISettings seo,int pref_keyId,boolean dv) {
        // Group 100 is the settings group shared by the accessors in this class. pref_keyId is a
        // string resource id naming the key, and dv is returned when that key is absent.
        return UtilsPref.getSettingsBoolean(c,seo, 100,pref_keyId,dv);
    }

    public static boolean setBooleanEcoinsAuto(Context c, ISettings seo, int pref_keyid, boolean val) {
        // Writes to the same group as the getter above. The result is whatever UtilsPref reports
        // for the write.
        return UtilsPref.setSettingsBoolean(c,seo,100,pref_keyid,val);
    }

    // *******************************************************************************************
    // *
    // *                                      INT GETTERS SETTERS
    // *
    // *******************************************************************************************


    public static int getEcoinsSpaceServiceLocationId(Context c,ISettings seo) {
        // Returns -1 until saveEcoinsSpaceServiceLocationId has stored an id.
        return UtilsPref.getSettingsInt(c,seo,100,R.string.sp_ecoins_location_id_from_service_cache_key,-1);
    }


    public static boolean saveEcoinsSpaceServiceLocationId(Context c,ISettings seo,int locId) {
        // sp stays null when seo is null. The editor check below then turns that case into false
        // without writing.
        SharedPreferences sp = null;
        if(UtilsObjects.nonNull(seo)) {
            sp =  seo.getSharedPreferenceForName(100);
        }
        SharedPreferences.Editor ed = UtilsPref.getSharedPreferencesEditor(sp);
        // The key is resolved from the same resource the getter reads, so a saved id is what
        // getEcoinsSpaceServiceLocationId returns. commit writes synchronously, and its success
        // flag becomes the result.
        return UtilsObjects.nonNull(ed) && ed.putInt(UtilsResources.getString(c, R.string.sp_ecoins_location_id_from_service_cache_key), locId).commit();
    }

    // *******************************************************************************************
    // *
    // *                 INTERNAL PREF PARAMS
    // *
    // *******************************************************************************************
    public static int getEcoinsLocationIdSettingsOrService(Context c, ISettings seo) {

        boolean ecoinsFromService = isLocationServiceUseLocationModeEnabled(c,seo);

        // Example: the flag is unset, so it defaults to true, and the result is the service-cached
        // id, or -1 if none was saved. With the flag false, LocationServiceHelper supplies the id
        // instead.
        return ecoinsFromService ? EcoinsPrefHelper.getEcoinsSpaceServiceLocationId(c, seo) : LocationServiceHelper.getEcoinsLocationId(c, seo);
    }

    public static boolean isLocationServiceUseLocationModeEnabled(Context c, ISettings seo) {
        return isLocationServiceUseLocationModeEnabled(c,seo,DEFAULT_USE_LOCATION_SERVICE_LOCATION_MODE_ENABLED);
    }

    public static boolean isLocationServiceUseLocationModeEnabled(Context c,ISettings seo, boolean dv) {
        // The project's R is fully qualified because the imported R belongs to the base package.
        return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.sp_ecoins_auto_location_from_location_service_key,dv);
    }

	public static boolean isEcoinsSpaceServiceUseNotifyLightsModeEnabled(Context c, ISettings seo) {
		return isEcoinsSpaceServiceUseNotifyLightsModeEnabled(c,seo,DEFAULT_ECOINS_SPACE_SERVICE_NOTIFY_LIGHTS_MODE_ENABLED);
	}

	public static boolean isEcoinsSpaceServiceUseNotifyLightsModeEnabled(Context c, ISettings seo, boolean dv) {
		return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_notifications_lights_key,dv);
	}

	public static boolean isEcoinsSpaceServiceUseNotifySoundModeEnabled(Context c, ISettings seo) {
		return isEcoinsSpaceServiceUseNotifySoundModeEnabled(c,seo,DEFAULT_ECOINS_SPACE_SERVICE_NOTIFY_SOUND_MODE_ENABLED);
	}

	public static boolean isEcoinsSpaceServiceUseNotifySoundModeEnabled(Context c, ISettings seo, boolean dv) {
		return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_notifications_sound_key,dv);
	}

	public static boolean isEcoinsSpaceServiceIconAutostartModeEnabled(Context c,ISettings seo) {
		return isEcoinsSpaceServiceIconAutostartModeEnabled(c,seo,DEFAULT_ECOINS_SPACE_SERVICE_ICON_AUTOSTART_MODE_ENABLED);
	}

	public static boolean isEcoinsSpaceServiceIconAutostartModeEnabled(Context c,ISettings seo,boolean dv) {
		return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_icon_autostart_key,dv);
	}

	public static boolean isEcoinsSpaceServiceItraAutostartModeEnabled(Context c,ISettings seo) {
		return isEcoinsSpaceServiceItraAutostartModeEnabled(c,seo,DEFAULT_ECOINS_SPACE_SERVICE_ITRA_AUTOSTART_MODE_ENABLED);
	}

	public static boolean isEcoinsSpaceServiceItraAutostartModeEnabled(Context c,ISettings seo,boolean dv) {
		return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.ecoins_space_itra_autostart_key ,dv);
	}

    public static boolean isEcoinsSpaceServiceIrunAutostartModeEnabled(Context c,ISettings seo) {
        return isEcoinsSpaceServiceIrunAutostartModeEnabled(c,seo,DEFAULT_ECOINS_SPACE_SERVICE_IRUN_AUTOSTART_MODE_ENABLED);
    }

	public static boolean isEcoinsSpaceServiceIrunAutostartModeEnabled(Context c,ISettings seo,boolean dv) {
		return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_irun_autostart_key,dv);
	}


	public static boolean isLauncherAutostartInstalledModeEnabled(Context c,ISettings setings) {
		return isLauncherAutostartInstalledModeEnabled(c,setings,DEFAULT_AUTOSTART_INSTALLED_ENABLED);
	}

	public static boolean isLauncherAutostartInstalledModeEnabled(Context c,ISettings seo,boolean dv) {
		return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.sp_expand_ecoins_launcher_auto_launch_installed_key ,dv);
	}

	/**
	 * Unlike the flags above, this one and the next few have no short overload, so the caller
	 * always supplies the default.
	 */
	public static boolean isLauncherAdMobListModeEnabled(Context c,ISettings seo,boolean dv) {
		return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.sp_expand_ecoins_launcher_admob_tab_key ,dv);
	}

    public static boolean isSimpleModeEnabled(Context c,ISettings seo,boolean dv) {
        return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.sp_ecoins_simple_mode_key, dv);
    }

    public static boolean isRealExitEnabled(Context c,ISettings seo,boolean dv) {
        return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.sp_ecoins_real_exit_key, dv);
    }

    /**
     * The flag's value is passed unchanged to EcoinsSpaceHelper below, which chooses the package
     * set from it.
     */
    public static boolean isUseOnlyAdmobOrAllMpuAccounts(Context c,ISettings seo,boolean defOnlyAdmobPkgs) {
        return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.sp_ecoins_auto_hoops_net_all_or_admob_key,defOnlyAdmobPkgs);
    }

    /**
     * The parameter named defOnlyAdmobPkgs here is only the default for the recents key.
     */
    public static boolean isExcludeFromRecentsEnabled(Context c,ISettings seo,boolean defOnlyAdmobPkgs) {
        return getBooleanEcoinsAuto(c,seo, pl.torvavik.projects.android.common.R.string.ecoins_auto_apps_start_inter_recents_key,defOnlyAdmobPkgs);
    }

    public static String[] getItraMpuAllOrAdmobEnabledPksByPrefSettings(Context c,ISettings seo) {
        return getItraMpuAllOrAdmobEnabledPksByPrefSettings(c,seo,DEFAULT_ONLY_ADMOB_ENABLED);
    }

    public static String[] getItraMpuAllOrAdmobEnabledPksByPrefSettings(Context c,ISettings seo
            ,boolean defOnlyAdmobPkgs) {
        // Reads the admob-or-all choice first, then asks EcoinsSpaceHelper for the matching
        // packages.
        boolean enabledAdmobOrAll = isUseOnlyAdmobOrAllMpuAccounts(c,seo,defOnlyAdmobPkgs);
        return EcoinsSpaceHelper.getItraMpuAllOrAdmobEnabledPks(seo, enabledAdmobOrAll);
    }

    /**
     * czy jest ustawiony clucz preferencji
     * @param c context
     * @param seo settigns object
     * @param keyId resource id
     * @return bool logic
     */
    @Keep
    public static boolean hasEcoinsAutoPrefSettingsKey(Context c, ISettings seo, int keyId) {
        // Checks only whether the key is present, so it can tell an unset key apart from one
        // stored as false.
        return UtilsPref.hasSettingsPrefKey(c,seo,100,keyId);
    }

    /**
     * czy ma onowac trusted mode
     * @param c cointext
     * @param seo settings
     * @param dv domyślna
     * @return  bool logic
     */
    public static boolean isEcoinsSpaceServiceIrunAutostartTrustModeUsed(Context c,ISettings seo,boolean dv) {
        // The "trusted" key is separate from the irun autostart key, so the two can differ.
        return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_irun_autostart_trusted_key,dv);
    }

    /**
     * ustaw irun trustec mode na podane
     * @param c context
     * @param seo settings
     * @param val wartosc
     * @return true jesli sie powiodlo
     */
    public static boolean setEcoinsSpaceServiceIrunAutostartTrustModeUsed(Context c,ISettings seo,boolean val) {
        // Stores the value under the trusted key read by
        // isEcoinsSpaceServiceIrunAutostartTrustModeUsed, and returns whether the write succeeded.
        return setBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_irun_autostart_trusted_key,val);
    }

    /**
     * ustaw irun trustec mode na true
     * @param c context
     * @param seo settings
     * @return true jesli sie powiodlo
     */
    public static boolean setEcoinsSpaceServiceIrunAutostartTrustModeUsed(Context c,ISettings seo) {
        // Shorthand that always writes true.
        return setEcoinsSpaceServiceIrunAutostartTrustModeUsed(c,seo,true);
    }

    /**
     * ustaw icon trustec mode na podane
     * @param c context
     * @param seo settings
     * @param val wartosc
     * @return true jesli sie powiodlo
     */
    public static boolean setEcoinsSpaceServiceIconAutostartTrustModeUsed(Context c,ISettings seo,boolean val) {
        // Pairs with isEcoinsSpaceServiceIconAutostartTrustModeUsed through the shared resource
        // key.
        return setBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_icon_autostart_trusted_key,val);
    }

    /**
     * ustaw icon trustec mode na true
     * @param c context
     * @param seo settings
     * @return true jesli sie powiodlo
     */
    public static boolean setEcoinsSpaceServiceIconAutostartTrustModeUsed(Context c,ISettings seo) {
        // Shorthand that always writes true.
        return setEcoinsSpaceServiceIconAutostartTrustModeUsed(c,seo,true);
    }
    /**
     * czy ma onowac trusted mode
     * @param c cointext
     * @param seo settings
     * @param dv domyślna
     * @return  bool logic
     */
    public static boolean isEcoinsSpaceServiceIconAutostartTrustModeUsed(Context c,ISettings seo,boolean dv) {
        return getBooleanEcoinsAuto(c,seo,pl.torvavik.projects.android.common.R.string.ecoins_space_icon_autostart_trusted_key,dv);
    }

    @Keep
    public static boolean isEcoinsSpaceServiceIconAutostartTrustModeAllowed(Context c, ISettings seo, ISessionManager sm) {
        // Trust is taken from the session manager through SM. Example: a trusted user with the
        // icon autostart key unset reads the default false, so the result is true. Once icon
        // autostart is enabled, the result is false.
        boolean trustOk = SM.isUserTrustedOrTester(sm);
        return  trustOk && !isEcoinsSpaceServiceIconAutostartModeEnabled(c,seo);
    }

    @Keep
    public static boolean isEcoinsSpaceServiceIrunAutostartTrustModeAllowed(Context c, ISettings seo, ISessionManager sm) {
        // Same rule as the icon check, but applied to the irun autostart flag, which also defaults
        // to false.
        boolean trustOk = SM.isUserTrustedOrTester(sm);
        return trustOk && !isEcoinsSpaceServiceIrunAutostartModeEnabled(c,seo);
    }


}
