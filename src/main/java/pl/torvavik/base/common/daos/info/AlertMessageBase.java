/*
 * Immutable holder for an alert's message, text color and background color, exposed through
 * IAlertMessage; @Keep keeps it from being removed by code shrinking.
 */
package pl.torvavik.base.common.daos.info;

import android.support.annotation.Keep;

@Keep
public class AlertMessageBase implements IAlertMessage {
    private final String _msg;
    private final int _textColor;
    private final int _bgColor;

    @Keep
    public AlertMessageBase(String message, int textColor) {
        // The two-argument form passes 0 as the background color.
        this(message,textColor,0);
    }
    @Keep
    public AlertMessageBase(String message, int textColor, int bgColor){
        this._msg = message;
        this._textColor = textColor;
        this._bgColor = bgColor;
    }
    @Override
    public String getMessage() { return _msg; }

    @Override
    public int getTextColor() { return _textColor; }

    @Override
    public int getBackgroundColor() { return _bgColor; }
}
