/*
 * Collects the string keys under which parameters are written and read, with nested interfaces for
 * virtual currency, messages, location and device data. Members of an annotation type or interface
 * are implicitly public, static and final, so each string is a compile-time constant inlined into
 * its callers. Changing a value therefore takes effect only where callers are recompiled. Several
 * constant names differ from their strings, so searches for a key must use the string value.
 */
package pl.torvavik.projects.android.datezone.network.consts;

import android.support.annotation.Keep;

@Keep
public @interface Params {

    @Deprecated
    String DEV_ID = "dev_id";
    String ID = "id";
    String ID_TYPE = "id_type";

    String VV = "vv";
    String VC = "vc";
    String VVC = "vvc";

    String VALID_MS = "valid_ms";

    String VALID_FROM_UNIX = "valid_from_unix";

    String VALID_PERIOD_DAYS = "valid_period_days";

    String BALANCE = "balance";

    String PAYPAL_KEY = "paypal_key";

    String AGREE = "agree";

    String AGREE_CHECK = "check";


    /**
     * ACTION_NAME, SUBACTION_NAME and ACTION_GROUP use the one-letter keys "a", "s" and "g".
     * RESULT holds the same string, "result", as Values.RESULT.
     */
    String ACTION_NAME = "a";
    String SUBACTION_NAME = "s";
    String ACTION_GROUP = "g";
    String RESULT = "result";
    String APP_ID = "app_id";
    String API_VERSION = "v";
    String APP_KEY = "app_key";
    String APP_SECRET = "app_secret";
    String APP_VERSION_CODE = "version_code";
    String GENDER = "gender";
    String MONTH = "month";

    String ADV_ID = "adv_id";

    String PACKET = "packet";
    String NAME = "name";
    String CODE_TYPE = "code_type";
    String CODE = "code";
    String FROM_PACKAGE_ID = "from_package_id";
    String TO_PACKAGE_ID = "to_package_id";

    String TIMESTAMP_POST = "tstamp_post";

    String TIMESTAMP = "tstamp";

    /**
     * The constant is named for the last sync, but the key it carries is "tstamp_server_event".
     */
    String TIMESTAMP_LAST_SYNC = "tstamp_server_event";

    String USER_EMAIL = "user_email";

    String VALUE = "value";

    String UNIT_MPU_ADD = "mpu_aa";

    String UNIT_NAME = "unit_name";

    String MOPUB_UNIT_ACCOUNT_ADMOB = "mopub_unit_account_admob";
    String MOPUB_UNIT_ID = "mopub_unit_id";

    String MPU_LOCAL_CLK = "mpu_lclk";

    String NETWORK_NAME = "network_name";

    String TRACKED_ACTION = "itra";
    String TRACKED_ID = "itri";
    String INSTALL_TRACKED_REFERRER = "itrr";
    String INSTALL_TRACKED_FLAGS = "itrf";
    String INSTALL_TRACKED_ID_CHANGED = "itric";

    String INSTALL_24 ="install_24";

    String ITRA_EVENT_ID = "itra_event_id";


    String USER_TOKEN = "user_token";

    @Deprecated
    String USER_LOGIN = "user_login";

    String USER_DISPLAY_NAME = "user_display_name";

    String USER_NAME = "user_name";

    /**
     * USER_KEY holds the plain string "key", with no user_ prefix.
     */
    String USER_KEY = "key";

    String SERVICE_STATE_USER_SVAL = "ssusv";
    String SERVICE_STATE_USER_SNAME = "ssusn";

    String USER_ID = "user_id";

    String USER_PASSWORD = "user_password";

    String USER_GROUPS = "user_groups";

    String STATE = "state";

    String STATE_LOGIN = "state_login";


    String STATUS = "status";

    String USER_TYPE = "user_type";
    String ACCOUNT_TYPE = "account_type";

    String LICENSE_VALUE = "lic";
    String LICENSE_TYPE = "lict";

    /**
     * Virtual-currency keys, reached as Params.VirtualCurrency.NAME. PERIOD_TYPE holds
     * "period_days", while PERIOD_TYPE_DAYS holds "ptd".
     */
    interface VirtualCurrency{

        /**
         * Key "ss", the same string as Actions.USER_SET_STATE. The two belong to different
         * constant sets.
         */
        String SYNC_VIRTUAL_CURRENCY_ACCOUNT_SYNC_STATE_KEY= "ss";
        String CURRENCY = "currency";
        String AMOUNT = "amount";
        String EXCHANGE_RATE = "exchange_rate";
        String GENERATED_CODE = "creation_code";
        String PERIOD = "period";
        String PERIOD_TYPE = "period_days";
        String PERIOD_TYPE_DAYS ="ptd";
        String DOMAIN = "domain";
        String DOMAIN_VERSION = "dv";
        String ACCOUNT_TIER = "atier";

    }

    interface MessageParams {

        String MESSAGE = "message";

        String USER_LOGIN_FROM = "user_login_from";
        String USER_LOGIN_TO = "user_login_to";

        String SENDER = "sender";
        String SENDER_HIDE = "sender_hide";
        String SENDER_SIGNATURE = "sender_signature";
        String RECIPIENT = "recipient";

        /**
         * message is private - encrypted
         */
        String ENC_MSG = "enc_msg";

        String REQUEST_STATUS_DELIVERY = "request_status_delivery";
        String REQUEST_STATUS_SENT = "request_status_sent";

    }

    interface LocationParams{



        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";

        String PAIRING_KEY = "pairingkey";

        String LOCATION_MOCK = "lmock";
        String LOCATION_TIMESTAMP = "ltstamp";
        String LOCATION_ACCURACY = "laccuracy";
        String LOCATION_PERMISSION = "lrpermission";
        String LOCATION_FIX_TIMESTAMP = "lfixtstamp";
        String LOCATION_PROVIDER = "lprovider";
    }

    @Keep
    interface Device{

        String DEVICE_ID = "device_id";
        String DEVICE_TYPE = "device_type";
        String DEVICE_NAME = "device_name";

        @Keep
        interface Network{

            @Deprecated
            String DEVICE_IP_VALUE = "ip_value";
            @Deprecated
            String DEVICE_IP_VERSION = "ip_version";

            /**
             * Internal and external addresses each have a value key and a version key. These sit
             * alongside the deprecated single pair, DEVICE_IP_VALUE and DEVICE_IP_VERSION.
             */
            String DEVICE_IP_INT_VALUE = "device_ip_int_value";
            String DEVICE_IP_INT_VERSION = "device_ip_int_version";

            String DEVICE_IP_EXT_VALUE = "device_ip_ext_value";
            String DEVICE_IP_EXT_VERSION = "device_ip_ext_version";
            String DEVICE_MAC_ADDRESS = "device_mac";

        }
    }


}
