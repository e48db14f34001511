/*
 * Adds the Google services status to a warning dialog. adjust takes the dialog's current message,
 * appends two CRLF breaks and the status text for the dialog's context, and sets the result back,
 * so each call appends the status once more.
 */
package pl.torvavik.projects.android.common.listeners;

import android.content.Context;
import android.content.DialogInterface;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.android.google.GoogleServicesUtils;

public class GSFWarningListener extends WarningAdjustListener {

	@Override
	public void adjust(DialogInterface dialog) {
		ExtendedDialog d = ExtendedDialog.get(dialog);
		if(d != null) {
			CharSequence message = d.getMessage();
			Context context = d.getContext();
			String gsfStatusString = GoogleServicesUtils.getGSFStatusString(context);
			message = message + AsciiStrings.STRING_CRLF
					+ AsciiStrings.STRING_CRLF
					+ gsfStatusString;
			d.setMessage(message);
		}
	}
}
