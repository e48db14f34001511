/*
 * Builds the text and views used by simple app dialogs. getAboutText assembles a multi-line about
 * message from string resources, each looked up with a default literal, and takes the version from
 * the settings and the contact line from getMailToOrDef. ResponseClickListener turns a dialog's
 * positive or negative button into a boolean for an OnDialogResponse. getAckView builds a message
 * view with YES and NO buttons that report those same two button ids, so the two can be used
 * together.
 */
package pl.torvavik.projects.android.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.settings.IShortSettings;
import pl.torvavik.projects.android.common.R;

/**
 * a helper with AlertDialog sections
 */
public class UtilsDialogs {

	public static String getAboutText(IShortSettings settings, Context cx)
	{
		// c falls back to the settings' context when cx is null, but it only feeds the Resources
		// for the mail line; the string lookups below still pass cx itself.
		Context c = cx!=null ? cx : (settings!=null ? settings.getContext() : null);
		Resources r = UtilsResources.getContextResources(c);
		String result = null;
		String about = UtilsResources.getString(cx, R.string.about_app_version,"App version");
		String pub = UtilsResources.getString(cx, R.string.about_app_publisher,"Example Software Ltd.");
		String author = UtilsResources.getString(cx, R.string.about_author,"Author");
		String web = UtilsResources.getString(cx, R.string.about_website,"website");
		String license = UtilsResources.getString(cx, R.string.about_reserved,"All rights reserved.");
		String accTOS = UtilsResources.getString(cx, R.string.accept_tos,"By using this app you are accepting TERMS OF SERVICE provided on the web page");
		String accPP = UtilsResources.getString(cx, R.string.music_by,"");

		String domain = UtilsResources.getString(cx, R.string.about_domain,"apps.example");
		String tos = UtilsResources.getString(cx, R.string.about_tos,"tos");
		String accPP2 = UtilsResources.getString(cx, R.string.accept_pp,"By using this app you are accepting PRIVACY POLICY provided on the web page");
		String pp = UtilsResources.getString(cx, R.string.about_pp,"http://www.example?a=pp");
		StringBuilder sb = new StringBuilder();
		String version = "";
		if(settings!=null) { version = settings.getVersionString();	}
		sb.append(about)
				.append(':').append(AsciiStrings.STRING_SPACE).append(version)
				.append(AsciiStrings.STRING_LF).append(author)	.append(':').append(AsciiStrings.STRING_SPACE).append(pub)
				.append(AsciiStrings.STRING_LF).append(web)		.append(':').append(AsciiStrings.STRING_SPACE).append("http").append("://").append(domain).append(AsciiStrings.STRING_SLASH).append(AsciiStrings.STRING_LF)
				.append(getMailToOrDef(r))	.append(license).append(AsciiStrings.STRING_LF)
				.append(AsciiStrings.STRING_LF)					.append(accTOS).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE).append("http").append("://").append(domain).append(AsciiStrings.STRING_SLASH).append(tos).append(AsciiStrings.STRING_LF)
				.append(accPP2).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE).append(pp).append(AsciiStrings.STRING_LF)
				.append(AsciiStrings.STRING_LF).append(AsciiStrings.STRING_LF).append(AsciiStrings.STRING_LF).append(accPP).append(AsciiStrings.STRING_LF);
		result = sb.toString();
		return result;
	}

	/**
	 * Returns one line of the form "<mailto label>: <nickname>@<domain>" followed by a line feed,
	 * so getAboutText can append the rights text straight after it.
	 */
	public static String getMailToOrDef(Resources cx)
	{
		StringBuilder sb = new StringBuilder();
		String domain = UtilsResources.getString(cx, R.string.about_domain,"apps.example");
		String mail = UtilsResources.getString(cx, R.string.about_mailto,"mailto");
		String mailnickname = UtilsResources.getString(cx, R.string.mailToName,"root");
		sb.append(mail).append(':').append(AsciiStrings.STRING_SPACE).append(mailnickname).append(AsciiStrings.STRING_AT).append(domain).append(AsciiStrings.STRING_LF);
		return sb.toString();
	}
	/**
	 * interface to handle dialog responses
	 */
	@Keep
	public interface OnDialogResponse
	{
		void onResponse(boolean result); //dialogs result
	}

	/**
	 * a helper class to handle dialog's button response and send to handler
	 */
	public static class ResponseClickListener implements DialogInterface.OnClickListener
	{
		/**
		 * Must be non-null, because both button branches call it without a check.
		 */
		private final OnDialogResponse responseCallback; //send result back

		public ResponseClickListener(OnDialogResponse responseCallback)
		{
			this.responseCallback=responseCallback;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Only the negative and positive ids are handled; any other id, such as a neutral
			// button, does nothing and leaves the dialog open.
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
				{
					// On negative the callback runs before the dismiss.
					responseCallback.onResponse(false);
					if(dialog!=null) dialog.dismiss();
					break;
				}
				case DialogInterface.BUTTON_POSITIVE:
				{
					// On positive the dialog is dismissed first, only if it is still showing, and
					// then the callback runs. The cast requires the DialogInterface to be a
					// Dialog.
					if(dialog!=null) { if (((Dialog) dialog).isShowing()) dialog.dismiss(); }
					responseCallback.onResponse(true);
					break;
				}

			}
		}
	}

	/**
	 * Returns a detached vertical layout: the message text in white, then a centered row with YES
	 * and NO buttons. The caller must place this view in the dialog. The dialog supplies the
	 * context and is passed back as the first argument to onClickListener, so a
	 * ResponseClickListener fits directly.
	 */
	public static View getAckView(final Dialog dialog, @StringRes int msgResId,  final DialogInterface.OnClickListener onClickListener) {
		Context o = dialog.getContext();
		LinearLayout cw = new LinearLayout(o); {
			cw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			cw.setOrientation(LinearLayout.VERTICAL);
			TextView msg = new TextView(o); {
				msg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				msg.setTextColor(Color.WHITE);
				msg.setText(msgResId);
			}
			LinearLayout b = new LinearLayout(o); {
				LinearLayout.LayoutParams llB = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins on LayoutParams are raw pixels, so the 20 top, 50 left and 25 right gaps
				// do not scale with screen density.
				llB.topMargin=20;
				llB.gravity=Gravity.CENTER;
				b.setLayoutParams(llB);
				b.setOrientation(LinearLayout.HORIZONTAL);
				b.setGravity(Gravity.CENTER);
				Button bp = new Button(o); {
					bp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					bp.setText(R.string.YES);
					bp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (onClickListener != null) {
								// With a null listener both buttons do nothing; the listener, not
								// this view, decides whether to dismiss.
								onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						}
					});
				}
				Button bn = new Button(o); {
					LinearLayout.LayoutParams lpBn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpBn.leftMargin = 50;
					lpBn.rightMargin = 25;
					bn.setLayoutParams(lpBn);
					bn.setText(R.string.NO);
					bn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (onClickListener != null) {
								onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						}
					});
				}
				cw.addView(msg);
				b.addView(bp);
				b.addView(bn);
				cw.addView(b);
			}
		}

		return cw;
	}

}
