/*
 * Recolours the negative and positive buttons of an AlertDialog when it is shown. The negative
 * button gets the colours passed to the constructor, or defaults when they are 0. The positive
 * button always gets a blue drawable at partial opacity and white text. Dialogs of any other type
 * are left unchanged.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;

public class ColorizeBtnOnShowListener implements DialogInterface.OnShowListener {

    /**
     * A value of 0 means "use the default": the blue background drawable, or white text for
     * negTextColor. Fully transparent black is therefore not a usable colour here.
     */
    private int negBgColor = 0;
    private int negTextColor = 0;

    public ColorizeBtnOnShowListener() {
        // Both colours set to 0 select the default styling.
        this(0,0);
    }

    public ColorizeBtnOnShowListener(int negBgColor, int negTextColor) {
        this.negBgColor = negBgColor;
        this.negTextColor = negTextColor;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (AlertDialog.class.isAssignableFrom(dialog.getClass())) {
            AlertDialog d = (AlertDialog) dialog;
            Button b = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (b != null) {
                if (negBgColor == 0) {
                    UtilsGraphics.setViewBackgroundResourceDrawable(b, R.drawable.actionbar_background_blue);
                } else {
                    b.setBackgroundColor(negBgColor);
                }
                if (negTextColor != 0) {
                    b.setTextColor(negTextColor);
                } else {
                    // 0xffffffff is opaque white.
                    b.setTextColor(0xffffffff);
                }
            }
             b = d.getButton(AlertDialog.BUTTON_POSITIVE);
            if (b != null) {
                UtilsGraphics.setViewBackgroundResourceDrawable(b, R.drawable.actionbar_background_blue);
                // An alpha of 0x80 out of 0xff makes the drawable roughly half transparent.
                // Because it is applied after the drawable is set, it changes the background that
                // was just assigned.
                b.getBackground().setAlpha(0x80);
                b.setTextColor(0xffffffff);
            }
        }
    }
}
