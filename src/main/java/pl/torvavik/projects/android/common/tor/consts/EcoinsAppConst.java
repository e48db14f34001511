/*
 * Collects string and int constants for the ecoins apps, grouped in nested annotation types that
 * serve only as namespaces: broadcast and intent actions, package install actions, preference or
 * extra keys, and int values. Two static helpers build package names and package-key names from a
 * prefix and build flags.
 */
package pl.torvavik.projects.android.common.tor.consts;

import android.support.annotation.Keep;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

public class EcoinsAppConst {

    /**
     * Fields in an annotation type are implicitly public static final, so these groups only carry
     * constants and are never used as annotations.
     */
    @Keep
    public static @interface Actions {
        @Keep
        public static final String ACTION_APPLY_ADS_EARNINGS = "eCoins.APPLY_ADS_EARNINGS";

        @Keep
        public static final String ACTION_SERVICE_CACHE_BASE_DATA_READY = "isch.ACTION_SERVICE_CACHE_BASE_DATA_READY";

        @Keep
        public static final String ACTION_SERVICE_CACHE_PROPS_CHANGED = "isch.ACTION_SERVICE_CACHE_PROPS_CHANGED";

        @Keep
        public static final String ACTION_SERVICE_CACHE_UNKNOWN = "isch.ACTION_SERVICE_CACHE_UNKNOWN";


    }


    public static @interface PackageBroadcastActions {
        /**
         * Senders and receivers must use these exact strings, because matching an intent action is
         * an exact string comparison.
         */
        public static final String INSTALL_ACTION = "system.ecoins.PKG_INSTALL";
        public static final String UNINSTALL_ACTION = "systems.ecoins.PKG_UNINSTALL";
    }


    @Keep
    public static @interface Key {

        @Keep
        public static final String SERVICE_CACHE_PROPS_KEYS = "ecoins_service_cache";

        /**
         * Key names are used as stored or passed keys, so changing a value breaks data written
         * under the old one.
         */
        public static final String SESSION_ID = "install_session_id";

        public static final String ALLOW_FINISH_INSTRUMENTATION = "allow_finish_instrumentation";

        public static final String LOCATION_SERVICE_PKG_NAME = "location_service_pkg_name";


        public static final String ECOINS_LAUNCHER_PKG_NAME = "ecoins_launcher_pkg_name";
        public static final String ECOINS_SPACE_PKG_NAME = "ecoins_space_pkg_name";
        public static final String SMSFREE_SVR_PKG_NAME = "smsfree_Svr_pkg_name";
        public static final String SERVICE_CACHE_WHO_PUBLISH_KEYS = "ecoins_isch_service_cache_who_publish";

        public static final String ECOINS_ISCH_SERVICE_CACHE_UNAVAILABLE = "ecoins_isch_service_cache_unavailable";
        public static final String ECOINS_ISCH_SERVICE_CACHE_AVAILABLE = "ecoins_isch_service_cache_available";
        public static final String ECOINS_ISCH_SERVICE_CACHE_LOCATION_ID = "ecoins_isch_service_cache_location_id";

        public static final String ECOINS_AUTO_LAUNCH_INSTALLED_PKG = "ecoins_auto_launch_installed_pkg";
        public static final String ECOINS_ISCH_PKG_NAME = "ecoins_isch_pkg_name";

        public static final String ECOINS_LAUNCHER_BETA_PKG_NAME = "ecoins_launcher_beta_pkg_name";
        public static final String ECOINS_SPACE_BETA_PKG_NAME = "ecoins_space_beta_pkg_name";
        public static final String SMSFREE_SVR_BETA_PKG_NAME = "smsfree_svr_beta_pkg_name";
        public static final String ECOINS_ISCH_BETA_PKG_NAME = "ecoins_isch_beta_pkg_name";

        public static final String URL_GET_EXTERNAL_IP = "url_get_external_ip";


    }

    public static @interface IntConstants {
        /**
         * SENTINEL_VALUE is negative, so it can never match a positive NUMERIC_VALUE.
         */
        public static final int SENTINEL_VALUE = -2;
        public static final int NUMERIC_VALUE = 123123;
    }
    @Deprecated
    @Keep
    public static String getVersionedPkgName(String pkgPrefix, int packageVersion, boolean forBeta) {
        // With prefix P, version 3 and forBeta true the result is P + STRING_PERIOD + "v3" + "b";
        // a version of 0 or below adds no version part.
        return pkgPrefix + (packageVersion>0 ? (AsciiStrings.STRING_PERIOD + "v" + packageVersion): AsciiStrings.STRING_EMPTY)+(forBeta?"b": AsciiStrings.STRING_EMPTY);
    }

    @Keep
    public static String getILinkFullPackageKeyName(String pkg, boolean isBetaBuild) {
        // For pkg "a" a beta build gives "a_test" and any other build gives "a_release"; a null
        // pkg becomes "null" through string concatenation.
        return UtilsManipulation.nonEmptyOr(pkg + (isBetaBuild ? "_test": "_release"),null);
    }



}
