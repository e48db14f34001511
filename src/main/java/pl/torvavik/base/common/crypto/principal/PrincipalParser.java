package pl.torvavik.base.common.crypto.principal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attributes of an X.500 distinguished name ("CN=Android Debug, O=Android, C=US"). Commas and
 * quotes inside a quoted value and escaped characters ("\,") are kept in the value.
 */
public class PrincipalParser {

    private final Map<String, String> _values = new LinkedHashMap<>();

    private PrincipalParser() {
    }

    /**
     * A null or empty name gives a parser without values.
     */
    public static PrincipalParser parsePrincipal(String name) {
        PrincipalParser parser = new PrincipalParser();
        if (name != null) {
            StringBuilder part = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c == '\\' && i + 1 < name.length()) {
                    part.append(name.charAt(++i));
                } else if (c == '"') {
                    quoted = !quoted;
                } else if ((c == ',' || c == ';' || c == '+') && !quoted) {
                    parser.add(part.toString());
                    part.setLength(0);
                } else {
                    part.append(c);
                }
            }
            parser.add(part.toString());
        }
        return parser;
    }

    /**
     * The value of the attribute (type compared ignoring case), the first one when it repeats;
     * null when missing.
     */
    public String getValue(String type) {
        return type != null ? _values.get(type.trim().toUpperCase(java.util.Locale.US)) : null;
    }

    private void add(String rdn) {
        int eq = rdn.indexOf('=');
        if (eq > 0) {
            String type = rdn.substring(0, eq).trim().toUpperCase(java.util.Locale.US);
            if (!_values.containsKey(type)) {
                _values.put(type, rdn.substring(eq + 1).trim());
            }
        }
    }
}
