/*
 * Signals that an element could not be generated, and carries the selection position as a string.
 * getMessage appends that position to the detail message. getSelPosAsInt parses it and falls back
 * to -1 when it is not a number.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.base.common.exceptions.InstanceCreationException;

public class ElementNotGeneratedException extends InstanceCreationException {

    private static final int POSITION_INT_ID_UNSET = -1;

    public String getSelPos() {
        return _selPos;
    }

    private final String _selPos;

    public ElementNotGeneratedException(String detailMessage, String selPosition) {
        super(detailMessage);
        _selPos = selPosition;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + "  near selection position: " + getSelPos();
    }

    public int getSelPosAsInt() {
        int selValue = POSITION_INT_ID_UNSET;
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both give -1.
        try {
            selValue = Integer.parseInt(getSelPos());
        } catch (NumberFormatException nfe) {
        }
        return selValue;
    }
}
