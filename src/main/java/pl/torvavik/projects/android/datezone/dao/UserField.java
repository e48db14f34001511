/*
 * Holds an immutable name, value and optional additional value for one user attribute. The value
 * getter turns null into the empty string, while the additional value is returned exactly as
 * stored.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

public class UserField {
    private final String _fieldName;
    private final String _fieldValue;
    private final String _fieldAdditionalVal;

    @NonNull
    public String getFieldName() {
        return _fieldName;
    }

    @NonNull
    public String getFieldValue() {
        return _fieldValue != null ? _fieldValue : AsciiStrings.STRING_EMPTY;
    }

    public UserField(String fieldName, String fieldValue) {
        this(fieldName, fieldValue, null);
    }

    public UserField(String fieldName, String fieldValue, String fieldAdditionalVal) {
        this._fieldName = fieldName;
        this._fieldValue = fieldValue;
        this._fieldAdditionalVal = fieldAdditionalVal;
    }

    /**
     * An empty or null value gives -1. A non-numeric value such as "abc" makes Integer.valueOf
     * throw NumberFormatException.
     */
    public Integer getValToInt() {
        return getFieldValue().isEmpty() ? -1 : Integer.valueOf(getFieldValue());
    }

    /**
     * May be null, because the two-argument constructor stores null here.
     */
    public String getAddValue() {
        return _fieldAdditionalVal;
    }
}
