/*
 * Read-only view of an alert: message text, text color and background color.
 */
package pl.torvavik.base.common.daos.info;

import android.support.annotation.Keep;

@Keep
public interface IAlertMessage {
    @Keep String getMessage();
    @Keep int getTextColor();
    @Keep int getBackgroundColor();
}
