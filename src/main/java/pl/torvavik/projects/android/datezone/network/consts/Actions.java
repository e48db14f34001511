/*
 * Holds the string codes that name server actions, as constants on an annotation type so each is
 * implicitly public, static and final and is inlined into callers at compile time. @Keep marks the
 * types to be kept by code shrinking. A nested type groups the virtual-currency account actions.
 */
package pl.torvavik.projects.android.datezone.network.consts;

import android.support.annotation.Keep;

@Keep
public @interface Actions {

    String NONE = "none";
    
    String AUTH = "auth";
    String GET = "get";
    String SEND = "send";
    String SETTINGS = "settings";
    String STORE_CODE = "sc";
    String WEB = "web";
    String MOPUB = "mopub";

    String ANDROID = "android";
    String GET_CHANGELOG = "gcl";
    String GET_CLASS = "get_class";
    String GET_KNOWN_ISSUES = "gks";
    String USER_GET_STATE = "gs";
    String USER_SET_STATE = "ss";
    String SERVICE_STATE_USER_SET = "ssus";
    String GET_STATE = "get_state";
    String USER_SET_PUBLIC_KEY = "pk";
    String USER_GET_PUBLIC_KEY = "gk";
    String USER_SEND_MESSAGES = "ms";
    String GET_MESSAGES = "gm";
    /**
     * This is an alias, not a separate code: USER_GET_MESSAGES and GET_MESSAGES both hold "gm", so
     * code that matches one also matches the other.
     */
    String USER_GET_MESSAGES = GET_MESSAGES;
    String CONFIRM_MESSAGES = "cm";
    String SEND_MESSAGES = "sm";

    String USER_TOKEN_GET = "utg";
    String USER_TOKEN_SET = "uts";
    String USER_AGREE_GET = "ag";
    String USER_AGREE_SET = "as";
    String USER_ACTIVATE_PACKET = "ap";
    String GENERATE_CODE_FROM_BALANCE = "gcfb";
    String GET_UNITS = "get_units";
    String GET_PKG_DATA = "get_pkg_data";
    String GET_PKG_DATA_HOME = "get_pkg_data_home";

    String ACCOUNT = "account";
    String TRACKING = "tracking";
    String APP_EVENTS = "app_events";
    String APP_INSTALLS = "app_installs";

    /**
     * Groups the virtual-currency account action codes, which callers reach as
     * Actions.VirtualCurrencyAccountActions.NAME.
     */
    @interface VirtualCurrencyAccountActions{

        String SYNC_VIRTUAL_CURRENCY_ACCOUNT_ACTION_KEY = "svc";

        String GET_ACCOUNT_BALANCE = "gab";
        String REDEEM = "gfab";
        String GET_REGISTERED_EVENTS = "gre";
        String TRACK_ACTION_UNKNOWN = "tru";
        String GET_REGISTERED_CLICKS = "grc";
        String GET_REGISTERED_USER_LOGINS = "grul";

    }

    String ADS_DISPLAYS = "ads_displays";
    String ADS_DISPLAYS_GET = "get_displays";

}
