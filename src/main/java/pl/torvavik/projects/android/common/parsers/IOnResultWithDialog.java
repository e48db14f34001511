/*
 * A DialogInterface that also reports the text for its button.
 */
package pl.torvavik.projects.android.common.parsers;

import android.content.DialogInterface;
import android.support.annotation.Keep;

@Keep
public interface IOnResultWithDialog extends DialogInterface {
    @Keep
    String getButtonText();
}
