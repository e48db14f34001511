/*
 * Wraps a string so that equality ignores letter case, letting such values serve as keys in
 * hash-based collections.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

public class CaseInsensitiveString {

    private final String value;

    public CaseInsensitiveString(String val) {
        value = val;
    }

    @Override
    public boolean equals(Object x) {
        boolean result = false;
        if (x == this) result = true;
        else if (x != null) {
            if (x instanceof CaseInsensitiveString) {
                // A plain String does not match, as String.equals never matches this.
                result = ((CaseInsensitiveString) x).value.equalsIgnoreCase(value);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashing the upper-cased text gives "abc" and "ABC" the same hash, in line with equals.
        return value.toUpperCase().hashCode();
    }
}
