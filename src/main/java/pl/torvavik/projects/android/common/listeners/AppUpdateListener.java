/*
 * Sets up an update warning dialog with cancel, Play store, Amazon store and download buttons, and
 * shows each store or download button only when its link from settings is usable. One shared click
 * listener handles all of them. Download checks storage and install permissions, asks for them
 * through the host activity if they are missing and retries, then starts the APK download. The
 * store buttons open the matching store, and other ids go to the inherited onClick. Once a
 * download starts, the action buttons are removed and the message changes to a progress text.
 */
package pl.torvavik.projects.android.common.listeners;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.web.download.UtilsDownload;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.network.URLS;

public class AppUpdateListener extends WarningAdjustListener {

	/**
	 * Appended to the variant-and-version name to form the downloaded file name.
	 */
	protected String apkSuffix = ".apk";
	/**
	 * Appended to the application id to form the file provider authority passed to the download.
	 */
	protected String fileProviderSuffix = ".file.provider";

	@Override
	public void adjust(final DialogInterface dialog) {
		ExtendedDialog d = ExtendedDialog.get(dialog);
		if(d != null) {
			final ISettings settings = getSettings();
			final Context context = settings!=null ? settings.getContext() : null;
			final String download = settings!=null ? settings.getDownloadLink(context): null;
			final String google = settings!=null ? settings.getPlayLink(context): null;
			final String amazon = settings!=null ? settings.getAmazonLink(context) : null;

			final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
						{
							if (settings!=null) {

								String[] permissions = new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.REQUEST_INSTALL_PACKAGES
								};
								if (UtilsPermissions.hasAllPermissions(context, permissions)) {
									new UtilsDownload().downloadFile(
											context,
											settings.getApplicationSafe().getApplicationId() + AppUpdateListener.this.fileProviderSuffix,
											download, settings.getVariantWithVersion() + apkSuffix);
									onDownloadStarted(d);
								} else {
									IOnRequestPermissions requestPermissionsOwner = UtilsActivities.unwrapAs(
											d.getContext(), IOnRequestPermissions.class);


									IOnRequestPermissions.IOnRequestPermissionsCallback onPermissionCallback =
											new IOnRequestPermissions.IOnRequestPermissionsCallback() {

										@Override
										public void onRequestPermissionsResult(@NonNull String[] askedPermissions,
																				@NonNull String[] permissionsDenied) {
											// An empty denied array means everything was granted,
											// so the same button is replayed and the permission
											// check runs again; any denial, or a null array,
											// becomes a negative click.
											if (permissionsDenied != null && permissionsDenied.length == 0) {
												// granted re run
												onClick(dialog, which);
											} else {
												// denied break
												onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
											}
										}
									};
									UtilsPermissions.askPermission(requestPermissionsOwner,
											Manifest.permission.WRITE_EXTERNAL_STORAGE,
											onPermissionCallback);

								}
							}
							break;
						}
						// 22 and 24 are custom button ids; setButton and onDownloadStarted must
						// use the same values.
						case 22: // Google Play store button
						{
							UtilsIntent.openAppInGoogleMarket(context, google);
							break;
						}
						case 24: // Amazon store button
						{
							boolean amz = UtilsIntent.openAppInAmazonMarket(context, amazon);
							// If the Amazon store cannot be opened, the dialog stays up and its
							// message says so.
							if (!amz) onAmazonStoreNotLaunched(d);
							break;
						}
						default:
						{
							// Cancel and any unhandled id go to the parent class's click handling.
							AppUpdateListener.super.onClick(dialog, which);
						}
					}
				}

			};
			d.setButton(DialogInterface.BUTTON_NEGATIVE, d.getString(R.string.cancel_text),onClickListener);
			// A link that ends with the store's bare query prefix has no app id after it, so the
			// button is not added.
			if (google != null && !google.isEmpty() && !google.endsWith("https://play.google.com/store/apps/details?id=") ) {
				d.setButton(22, d.getString(R.string.show_google_market_apk),onClickListener);
			}
			if (amazon != null && !amazon.isEmpty() && !amazon.endsWith("http://www.amazon.com/gp/mas/dl/android?p=") ) {
				d.setButton(24, d.getString(R.string.show_amazon_market_apk),onClickListener);
			}
			// Without a usable download link there is no positive button, which leaves only cancel
			// and the store buttons.
			if (download != null && !download.isEmpty() && !download.endsWith(URLS.Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT) ) {
				d.setButton(DialogInterface.BUTTON_POSITIVE, d.getString(R.string.download_apk),onClickListener);
			}
		}
	}

	private void onAmazonStoreNotLaunched(ExtendedDialog dialog) {
		if (dialog != null) {
			dialog.setMessage(dialog.getString(R.string.show_amazon_market_apk_not_found));
		}
	}

	private void onDownloadStarted(ExtendedDialog dialog) {
		if (dialog != null) {
			dialog.removeButton(DialogInterface.BUTTON_POSITIVE);
			dialog.removeButton(24);
			dialog.removeButton(22);
			dialog.setMessage(dialog.getString(R.string.download_apk_in_progress));
		}
	}
}
