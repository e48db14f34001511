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
                // Also matches a plain String, ignoring case.
                result = ((CaseInsensitiveString) x).value.equalsIgnoreCase(value);
            } else if (x instanceof String) {
                result = value.equalsIgnoreCase((String) x);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Upper-casing makes "abc" and "ABC" hash alike, as equals requires.
        return value.toUpperCase().hashCode();
    }
}
