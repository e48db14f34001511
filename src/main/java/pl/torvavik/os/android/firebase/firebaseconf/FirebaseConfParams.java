/*
 * Holds the key names and affixes used for packet configuration parameters, plus helpers that
 * build a full parameter name from an optional prefix and a name.
 */
package pl.torvavik.os.android.firebase.firebaseconf;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

/**
 * DZ_FB_CONFIGS_UTILS.
 */

public class FirebaseConfParams {


    public static final String CONFIG_PACKET_ENABLED_4EXCHANGE="packet_enabled_4exchange";
    public static final String CONFIG_PACKET_EXCHANGE_RATE_SUFFIX="_exchange_rate";
    public static final String CONFIG_PACKET_PRICE_SUFFIX = "_price";
    public static final String CONFIG_PACKET_PREFIX = "packet_";

    public static final String CONFIG_PACKET_PRICE_PREFIX = CONFIG_PACKET_PREFIX;

    public static final String CONFIG_PACKET_ENABLED_4EXCHANGE_SEPARATOR = AsciiStrings.STRING_COMMA;

    public @interface AppPrefixes {

    }

    /**
     * A null prefix returns name unchanged. Otherwise, AsciiStrings.STRING_PERIOD in the prefix is
     * replaced with AsciiStrings.STRING_UNDERSCORE, and the result is joined to name with the
     * underscore constant; a null name appears as the text null.
     */
    public static String getFullParamName(String prefix, String name){
        prefix = flatterPrefix(prefix);
        if(prefix!=null){
            return prefix + AsciiStrings.STRING_UNDERSCORE + name;
        }
        return name;
    }

    public static String flatterPrefix(String prefix){
        if(prefix!=null){
            return prefix.replace(AsciiStrings.STRING_PERIOD , AsciiStrings.STRING_UNDERSCORE);
        }
        return null;
    }

}
