/*
 * Describes one ad network as a name plus an optional property map, with a type-checked property
 * getter and two boolean flags read from fixed keys. toString renders the name and every property
 * on CRLF-separated lines for logging.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;

public class AdsNetwork implements IAdsNetwork{
    private @AdsInterfaces.NetworkNames String _name;
    /**
     * Null when built with the name-only constructor; every read checks for that.
     */
    private final Map<String, Object> _properties;

    public AdsNetwork(String name){

        this(name,null);
    }

    public AdsNetwork( String name, Map<String, Object> properties) {
        this._name = name;
        this._properties = properties;
    }

    public static String getName(IAdsNetwork network){
        return UtilsObjects.nonNull(network) ? network.getName() : null;
    }

    @Override
    public <T> T get(Class<T> classForT, String propName) {
        Object val =_properties != null ? _properties.get(propName) : null;
        // A null map, a missing key, a null class or a value not assignable to classForT all yield
        // null, so the unchecked cast below only ever casts a matching value: a stored
        // Boolean.TRUE read with String.class returns null rather than throwing
        // ClassCastException.
        if(val == null || (classForT == null || !classForT.isAssignableFrom(val.getClass()))){
            val = null;
        }
        return (T) val;
    }

    @Override
    public boolean isSupported() {
        Boolean isSupported = get(Boolean.class,"mopub_unit_account_admob_supported");
        // A missing or non-Boolean value counts as false; isEnabled follows the same rule with its
        // own key.
        return isSupported == null ? false : isSupported;
    }

    @Override
    public boolean isEnabled() {
        Boolean isSupported = get(Boolean.class,"mopub_unit_account_admob_enabled");
        return isSupported == null ? false : isSupported;
    }

    @Override
    public String getName() {
        return this._name;
    }

    @Override
    public String toString() {
        return "IAN.NETWORK"
                + "[" + this._name + "]"
                + AsciiStrings.STRING_CRLF
                + getPropertiesMapIANtoStr()
                + AsciiStrings.STRING_CRLF;
    }

    private String getPropertiesMapIANtoStr(){
        return "IAN.NETWORK.PROPERTIES:" + AsciiStrings.STRING_CRLF
                + getPropertiesMapIANtoStr(_properties);
    }
    private String getPropertiesMapIANtoStr(Map<String, Object> supportedMapIAN) {
        String netInfoNPROPStr = null;
        if (supportedMapIAN == null) {
            netInfoNPROPStr = "unavailable IAN NET POPS";
        }
        // list net names
        Set<Map.Entry<String, Object>> supportedMapIANEntries = supportedMapIAN != null ? supportedMapIAN.entrySet() : null;
        // Null and empty maps get distinct placeholder texts; for a non-empty map the text starts
        // as null and is built only from the entries.
        if (supportedMapIAN != null && UtilsArrays.empty(supportedMapIANEntries)) {
            netInfoNPROPStr = "empty IAN NET PROPS";
        }
        Iterator<Map.Entry<String, Object>> it = supportedMapIANEntries != null ? supportedMapIANEntries.iterator() : null;
        while (it != null && it.hasNext()) {
            Map.Entry<String, Object> netNameVal = it.next();
            Object propIAN = netNameVal != null ? netNameVal.getValue() : null;
            String netNameValToStr = propIAN != null ? propIAN.toString() : "unavailable";
            String netName = netNameVal != null ? netNameVal.getKey() : "unavailable";
            // add others to list
            netInfoNPROPStr = (netInfoNPROPStr != null ? netInfoNPROPStr : "") + AsciiStrings.STRING_CRLF
                    + "[" + netName + "]:[" + netNameValToStr + "]";
        }
        return netInfoNPROPStr;
    }
}
