/*
 * Builds a settings screen in code and handles the promotion check that some of its entries start.
 * onGuardCreateSuccess creates every preference, attaches click listeners and adds them to a
 * freshly created PreferenceScreen. The listeners cover these actions: moving saved media to
 * external storage, uploading and downloading the favorites JSON through Firebase storage, opening
 * other activities, and resetting the buyer account. Clicking the promo entry starts two chained
 * HTTP requests on the app executor: a JSON query, then an image download. Both requests report
 * back through onRawResponseSerializable, which ends either in showImage or in onError, and both
 * of those paths call resetPromoPref to restore the promo summary.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.os.android.activities.AppStatistics;
import pl.torvavik.os.android.activities.mainview.BrowseSavedMediaActivityMainView;
import pl.torvavik.os.android.firebase.FirebaseStorage;
import pl.torvavik.os.android.firebase.SimpleUploadTaskListener;
import pl.torvavik.os.android.firebase.instances.DatezoneFirebaseAppCreators;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.message.MessageManager.TextMessage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.adapters.NotificationListAdapter;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.dao.ImageElement;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileNotification;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;

/**
 * The fragment is its own RawSerializableProcessor, so both promo requests hand their responses,
 * errors, context, executor and settings back to methods of this class.
 */
public class OtherSettingsPreferenceFragment extends SessionPreferenceFragment
        implements GetRawSerializableResponse.RawSerializableProcessor {

    /**
     * Request codes tell the two promo responses apart in onRawResponseSerializable: 1 marks the
     * JSON promo query sent by checkPromotions.
     */
    private static final int PROMO_CHECK_REQUEST_CODE = 1;
    /**
     * Derived as 1 + 1 = 2; it marks the binary image download sent by getPromoImage, so the two
     * codes stay distinct.
     */
    private static final int PROMO_IMAGE_REQUEST_CODE = PROMO_CHECK_REQUEST_CODE + 1;
    /**
     * Only compared in onActivityResult; nothing in this class starts an activity with this code.
     */
    private static final int INVITE_REQUEST_CODE = 111222;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this code that is not RESULT_OK gets logged; every other code, and an
        // OK result, goes no further than super.
        if (INVITE_REQUEST_CODE == requestCode && resultCode != Activity.RESULT_OK) {
            // Handle error
            getLogger().error("Invite send failed!");
        }
    }

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // The screen is built in code rather than inflated from XML, and it replaces any earlier
        // screen each time the guarded creation succeeds.
        PreferenceScreen othersPreferenceScreen =
                getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(othersPreferenceScreen);

        // The activity's resources supply every title and summary below; later click handlers look
        // up resources again from the clicked preference's own context.
        final Resources resources = getActivity().getResources();

        // screen
        othersPreferenceScreen.setTitle
                (resources.getString(R.string.various_settings_title));

        //// invitations
        // invitations preference
        Preference sendInvitations = new Preference(getActivity());

        String sendInvitationsPrefIconName = "logo_c1_96x96";
        // The icon is looked up by drawable name at runtime, so renaming the drawable changes the
        // resolved id rather than failing at compile time.
        int resIdByName =
                UtilsResources.getDrawableResId(getActivity(),
                        sendInvitationsPrefIconName);
        sendInvitations.setIcon(resIdByName);
        sendInvitations.setTitle(resources.getString(R.string.send_invitation_title));
        // Returning true marks the click as handled; this listener does nothing else.
        sendInvitations.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {
                        return true;
                    }
                });

        // share fb content
        Preference shareFBcontent = new Preference(getActivity());

        String shareFBContentPrefIconName = "fb";
        // The icon is again resolved by name, this time for a drawable named "fb".
        int resIdFbByName =
                UtilsResources.getDrawableResId(getActivity(),
                        shareFBContentPrefIconName);
        shareFBcontent.setIcon(resIdFbByName);
        shareFBcontent.setTitle(resources.getString(R.string.share_fb_conent_title));
        shareFBcontent.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {
                        return true;
                    }
                }
        );

        //// saved user media
        // saved user media preference category
        PreferenceCategory savedMediaCategory = new PreferenceCategory(getActivity());
        savedMediaCategory.setTitle(resources.getString(R.string.saved_user_media_title));

        // browse saved media
        Preference browseSavedMedia = new Preference(getActivity());
        browseSavedMedia.setTitle(
                resources.getString(R.string.browse_user_media_title));
        browseSavedMedia.setSummary(
                resources.getString(R.string.browse_user_media_summary));
        browseSavedMedia.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {
                        // The target activity is wrapped in an intent from
                        // UtilsIntent.getFinishIntentWithAppCode and then started from the
                        // fragment.
                        Intent finishIntentWithAppCode = UtilsIntent.getFinishIntentWithAppCode(
                                getActivity(),
                                BrowseSavedMediaActivityMainView.class);
                        startActivity(finishIntentWithAppCode);
                        return true;
                    }
                }
        );

        // export saved media
        Preference exportSavedMedia = new Preference(getActivity());
        exportSavedMedia.setTitle(
                resources.getString(R.string.export_user_media_title));
        exportSavedMedia.setSummary(
                resources.getString(R.string.export_user_media_summary));
        exportSavedMedia.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {

                        // The current user's activation is checked with the value 340; the result
                        // picks between doing the export and showing the not-allowed message. The
                        // other export and import handlers repeat this check.
                        final boolean saveContentPacketValid =
                                getCurrentUser()
                                        .getActivation()
                                        .existAndIsValid(340);

                        // The dialog and its texts use the clicked preference's context, not the
                        // activity captured when the screen was built.
                        Context context = preference.getContext();
                        Resources resources = context.getResources();

                        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                                context,
                                getSessionManager(),
                                resources.getString(R.string.export_user_media_title)
                        );
                        String messageText;

                        if (saveContentPacketValid) {
                            messageText = resources
                                    .getString(
                                            R.string.export_user_media_pleas_wait_exporting);
                            dialog.setMessage(messageText);
                            // The dialog is shown with the waiting text, and the export then runs
                            // inside this same click call. Its outcome text later replaces the
                            // waiting text in the same dialog.
                            dialog.show();
                            // A true result selects the exported text and false selects the error
                            // text; exportUserMedia also returns false when it catches an
                            // exception.
                            boolean result = exportUserMedia(context, getCurrentUser());

                            if (result) {
                                messageText = resources
                                        .getString(
                                                R.string.export_user_media_pleas_wait_media_exported);
                            } else {
                                messageText = resources
                                        .getString(
                                                R.string.export_user_media_pleas_wait_media_export_error);
                            }
                            dialog.setMessage(messageText);

                            // On the allowed path the dismiss button is only added after the
                            // export has returned.
                            dialog.setDismissButton(R.string.finish_text);
                        } else {
                            messageText = resources
                                    .getString(
                                            R.string.export_user_media_not_allowed);
                            // The not-allowed branch sets its message and button before showing,
                            // so the dialog appears complete at once.
                            dialog.setMessage(messageText);
                            dialog.setDismissButton(R.string.finish_text);
                            dialog.show();
                        }
                        return true;
                    }

                    // The user's media directory on the virtual disc is moved into a folder on
                    // external storage. The method returns whatever IStateControl.move reports.
                    private boolean exportUserMedia(Context context, ISUser currentUser) {
                        boolean result = false;

                        try {
                            IUserVirtualDisc virtualDisc =
                                    getCurrentUser().getVirtualDisc(context);
                            IVirtualFile virtualFile = virtualDisc.getUserMediaDir();
                            IStateControl stateControl = virtualDisc.getStateControl();

                            // The target folder is a subdirectory of external storage, named by
                            // getExportedMediaDir, which reads the project name from settings.
                            File targetDir = stateControl.getSubDir(
                                    UtilsFiles.getExternalStorageDirectory(),
                                    getExportedMediaDir(context)
                            );
                            File file2move = virtualFile.getAsFile();
                            // The move receives the media directory as a plain File obtained from
                            // the virtual file.
                            result = stateControl.move(file2move, targetDir);
                        } catch (java.lang.InstantiationException e) {
                            // An InstantiationException from getting the virtual disc leaves
                            // result at false, so the dialog shows the export error text.
                            e.printStackTrace();
                        }

                        return result;
                    }
                }
        );

        //// saved user favorites
        // saved user favorites preference category
        PreferenceCategory favoritesCategory = new PreferenceCategory(getActivity());
        favoritesCategory.setTitle(resources.getString(R.string.saved_user_favorites_title));

        // export saved favorites
        Preference exportUserFavorites = new Preference(getActivity());
        exportUserFavorites.setTitle(
                resources.getString(R.string.export_user_favorites_title));
        exportUserFavorites.setSummary(
                resources.getString(R.string.export_user_favorites_to_cloud_summary));
        exportUserFavorites.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {

                        final boolean saveContentPacketValid =
                                getCurrentUser()
                                        .getActivation()
                                        .existAndIsValid(340);

                        Context context = preference.getContext();
                        Resources resources = context.getResources();

                        // This handler follows the same dialog flow as the media export, with
                        // favorites texts and exportUserFavorites as the worker.
                        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                                context,
                                getSessionManager(),
                                resources.getString(R.string.export_user_favorites_title)
                        );
                        String messageText;

                        if (saveContentPacketValid) {
                            messageText = resources
                                    .getString(
                                            R.string.export_user_favorites_pleas_wait_exporting);
                            dialog.setMessage(messageText);
                            dialog.show();
                            boolean result = exportUserFavorites(context, getCurrentUser());

                            if (result) {
                                messageText = resources
                                        .getString(
                                                R.string.export_user_favorites_pleas_wait_media_exported);
                            } else {
                                messageText = resources
                                        .getString(
                                                R.string.export_user_favorites_pleas_wait_media_export_error);
                            }
                            dialog.setMessage(messageText);

                            dialog.setDismissButton(R.string.finish_text);
                        } else {
                            messageText = resources
                                    .getString(
                                            R.string.export_user_favorites_not_allowed);
                            // The refusal text is joined to the exchange-or-buy hint with a single
                            // space, giving "<refusal> <hint>" in one message.
                            messageText += AsciiStrings.STRING_SPACE;
                            messageText += resources
                                    .getString(R.string.can_exchange4datezonki_or_buy_info);

                            dialog.setMessage(messageText);
                            dialog.setDismissButton(R.string.finish_text);
                            dialog.show();
                        }
                        return true;
                    }

                    // The user's favorites are written as a JSON file, and that file is passed to
                    // Firebase storage to save in the user's space.
                    private boolean exportUserFavorites(Context context, ISUser currentUser) {
                        try {
                            UserFavorites profileFavorites = currentUser.getProfile().getFavorites();
                            if (profileFavorites != null) {
                                // The JSON is written to the favorites directory first, so the
                                // file fetched on the next line holds the current favorites before
                                // it is uploaded.
                                profileFavorites.saveInFavoritesDirAsJsonFile(context, currentUser);
                                File fromFavoritesDirJsonFileAsFile = profileFavorites
                                        .getFromFavoritesDirJsonFileAsFile(context, currentUser);

                                // Uploads go through the Firebase app returned by
                                // getAppFromCommon; the import handler below uses the same app for
                                // its download.
                                FirebaseApp firebaseApp = DatezoneFirebaseAppCreators.getAppFromCommon();
                                FirebaseStorage
                                        .get(firebaseApp)
                                        .saveInUserSpace(
                                                currentUser,
                                                fromFavoritesDirJsonFileAsFile,
                                                new SimpleUploadTaskListener()
                                        );
                                // True means only that saveInUserSpace returned without throwing;
                                // its outcome is left to the SimpleUploadTaskListener.
                                return true;
                            }
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // False is returned when the profile has no favorites or when an
                        // InstantiationException or JSONException was caught.
                        return false;
                    }

                }
        );

        // import saved favorites
        Preference importUserFavorites = new Preference(getActivity());
        importUserFavorites.setTitle(
                resources.getString(R.string.import_user_favorites_title));
        importUserFavorites.setSummary(
                resources.getString(R.string.import_user_favorites_to_cloud_summary));
        importUserFavorites.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {

                        final boolean saveContentPacketValid =
                                getCurrentUser()
                                        .getActivation()
                                        .existAndIsValid(340);

                        Context context = preference.getContext();
                        Resources resources = context.getResources();

                        // This is the same dialog flow as the two exports, with import texts and
                        // importUserFavorites as the worker.
                        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                                context,
                                getSessionManager(),
                                resources.getString(R.string.import_user_favorites_title)
                        );
                        String messageText;

                        if (saveContentPacketValid) {
                            messageText = resources
                                    .getString(
                                            R.string.import_user_favorites_pleas_wait_exporting);
                            dialog.setMessage(messageText);
                            dialog.show();
                            boolean result = importUserFavorites(context, getCurrentUser());

                            if (result) {
                                messageText = resources
                                        .getString(
                                                R.string.import_user_favorites_pleas_wait_media_exported);
                            } else {
                                messageText = resources
                                        .getString(
                                                R.string.import_user_favorites_pleas_wait_media_export_error);
                            }
                            dialog.setMessage(messageText);

                            dialog.setDismissButton(R.string.finish_text);
                        } else {
                            messageText = resources
                                    .getString(
                                            R.string.import_user_favorites_not_allowed);
                            // The not-allowed text gets the same space and exchange-or-buy hint as
                            // in the favorites export.
                            messageText += AsciiStrings.STRING_SPACE;
                            messageText += resources
                                    .getString(R.string.can_exchange4datezonki_or_buy_info);

                            dialog.setMessage(messageText);
                            dialog.setDismissButton(R.string.finish_text);
                            dialog.show();
                        }
                        return true;
                    }

                    // A download of the favorites file from the user's storage space is requested
                    // into the cache directory, and the import is registered to run when that
                    // download succeeds.
                    private boolean importUserFavorites(final Context context, final ISUser currentUser) {
                        final UserFavorites profileFavorites = currentUser.getProfile().getFavorites();
                        if(profileFavorites != null) {
                            String asJson = profileFavorites.tryGetJsonFileName(context, currentUser);
                            // The temporary file is named by tryGetJsonFileName and lives in the
                            // app cache directory, which is where the download writes.
                            final File tmpfav = new File(context.getCacheDir(), asJson);
                            FirebaseApp firebaseApp = DatezoneFirebaseAppCreators.getAppFromCommon();
                            FirebaseStorage.get(firebaseApp)
                                    .getFromUserSpace(
                                            currentUser,
                                            tmpfav,
                                            new FirebaseStorage.DownloadTaskListener(){
                                                @Override
                                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                                    super.onSuccess(taskSnapshot);
                                                    try {
                                                        profileFavorites.saveAndImportFromSavedJSonFile(
                                                                tmpfav,
                                                                context,
                                                                currentUser
                                                        );
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (java.lang.InstantiationException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                    );
                            // True is returned as soon as the download has been requested; it does
                            // not wait for onSuccess, so the dialog's success text does not mean
                            // the import has finished.
                            return true;
                        }
                        // False is returned only when the profile has no favorites object.
                        return false;
                    }

                }
        );

        Preference tagsEditor = new Preference(getActivity());
        // The tags editor entry is added disabled, so it cannot be clicked; its listener just
        // returns true.
        tagsEditor.setEnabled(false);
        tagsEditor.setTitle(resources.getString(R.string.tags_editor_title));
        tagsEditor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // app statistics
        Preference prefStatistics = new Preference(getActivity());
        prefStatistics.setEnabled(true);
        prefStatistics.setTitle(
                resources.getString(R.string.statistics_title));
        prefStatistics.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {
                        // The intent is built from the clicked preference's context and started
                        // from the fragment.
                        Intent intent =
                                UtilsIntent
                                        .getFinishIntentWithAppCode(
                                                preference.getContext(),
                                                AppStatistics.class);
                        startActivity(intent);
                        return true;
                    }
                }
        );

        // promo package
        String promoPrefKey = getResources().getString(R.string.check_promo_key);
        Preference prefPromo = new Preference(getActivity());
        prefPromo.setEnabled(true);
        prefPromo.setKey(promoPrefKey);
        prefPromo.setTitle(
                resources.getString(R.string.check_promo_title));
        String promoPrefSummary =
                resources.getString(R.string.check_promo_summary);
        prefPromo.setSummary(promoPrefSummary);
        prefPromo.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The summary switches to "checking" before the request starts. It goes
                        // back to the normal text through resetPromoPref, after the promo
                        // image has been shown or when the check ends in onError.
                        preference.setSummary(
                                resources.getString(R.string.check_promo_checking_summary)
                        );
                        // The request runs on the executor, so this click returns right away while
                        // the summary still shows the checking text.
                        checkPromotions(OtherSettingsPreferenceFragment.this);
                        return true;
                    }
                }
        );

        // reset PayPal account
        Preference resetPayPalAccountPref = new Preference(getActivity());

        String resetPayPalPrefKey = getResources().getString(R.string.reset_pay_pal_key);
        resetPayPalAccountPref.setKey(resetPayPalPrefKey);
        resetPayPalAccountPref.setTitle(
                resources.getString(R.string.reset_pay_pal_key_title));
        String resetPayPalPrefSummary =
                resources.getString(R.string.reset_pay_pal_summary);
        resetPayPalAccountPref.setSummary(resetPayPalPrefSummary);
        resetPayPalAccountPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // This is a static call on PayPalInstance; the preference has no state of
                        // its own to update.
                        PayPalInstance.resetBuyerAccount();
                        return true;
                    }
                }
        );

        // our others apps
        Preference ourOtherAppsPref = new Preference(getActivity());
        String ourOtherAppsPrefsKey = getResources().getString(R.string.our_others_apps_key);
        ourOtherAppsPref.setKey(ourOtherAppsPrefsKey);
        ourOtherAppsPref.setTitle(resources.getString(R.string.our_others_apps_title));
        String ourOtherApsSummary = resources.getString(R.string.our_others_apps_summary);
        ourOtherAppsPref.setSummary(ourOtherApsSummary);
        ourOtherAppsPref.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {

                        Context context = preference.getContext();
                        Resources resources = context.getResources();

                        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                                context,
                                getSessionManager(),
                                resources.getString(R.string.our_others_app_dialog_title)
                        );
                        // The dialog gets a list view whose adapter holds a single notification
                        // describing the fellow app.
                        ListView listView = dialog.addNewListView();
                        // A ProfileNotification is reused as a list item: its text and its single
                        // image element both come from app_fellow_text, and the image loads from
                        // FELLOW_APP_LOGO_URL.
                        final ProfileNotification fellowApp = new ProfileNotification();


                        final String fellowPlace = resources.getString(R.string.app_fellow_text);
                        fellowApp.setNotificationText(fellowPlace);
                        fellowApp.setNotificationImageElements(
                                new ArrayList<IImageElement>() {{
                                    ImageElement
                                            imageElement = new ImageElement(
                                            fellowPlace,
                                            URLS.Torvavik.ClientServiceAddresses.FELLOW_APP_LOGO_URL
                                    );
                                    add(imageElement);
                                }});
                        // The list is typed as UserNotifications but holds the
                        // ProfileNotification, so the adapter shows exactly one row.
                        NotificationListAdapter adapter =
                                new NotificationListAdapter(
                                        context,
                                        new ArrayList<UserNotifications>() {{
                                            add(fellowApp);
                                        }},
                                        getSessionManager()
                                );
                        listView.setAdapter(adapter);
                        // The dialog can be dismissed by every cancel route ExtendedDialog offers;
                        // no dismiss button is added here.
                        dialog.setCancelableAll(true);
                        dialog.show();
                        return true;
                    }
                }
        );

        // services availability checks
        String mysqlTestPrefTitle = resources.getString(R.string.sp_mysql_test_title);
        Preference mysqlTestPref = new Preference(getActivity());
        // A key is set on the test entries even though nothing in this class looks them up by key.
        String mysqlTestPrefKey = getResources().getString(R.string.sp_mysql_test_key);
        mysqlTestPref.setKey(mysqlTestPrefKey);
        mysqlTestPref.setTitle(mysqlTestPrefTitle);
        String mysqlTestSummary = resources.getString(R.string.sp_mysql_test_summary);
        mysqlTestPref.setSummary(mysqlTestSummary);

        String phpTestPrefTitle = resources.getString(R.string.sp_php_test_title);
        Preference phpTestPref = new Preference(getActivity());
        String phpTestPrefKey = getResources().getString(R.string.sp_php_test_key);
        phpTestPref.setKey(phpTestPrefKey);
        phpTestPref.setTitle(phpTestPrefTitle);
        String phpTestSummary = resources.getString(R.string.sp_php_test_summary);
        phpTestPref.setSummary(phpTestSummary);

        // Both test entries are disabled before they are added to the screen.
        testServices(mysqlTestPref, phpTestPref);

        // services availability category
        PreferenceCategory servicesAvailabilityCategoryPc = new PreferenceCategory(getActivity());
        servicesAvailabilityCategoryPc.setTitle(resources.getString(
                R.string.services_availability_category_title));

        // visible
        // promo
        othersPreferenceScreen.addPreference(prefPromo);
        // others apps preference
        othersPreferenceScreen.addPreference(ourOtherAppsPref);
        // media
        othersPreferenceScreen.addPreference(savedMediaCategory);
        // The category is added to the screen before its children, so they join a group that
        // already belongs to the preference manager. The order of these addPreference calls is the
        // on-screen order: promo, other apps, media, favorites, services, share, editor, reset,
        // statistics, then the last entry below.
        savedMediaCategory.addPreference(browseSavedMedia);
        savedMediaCategory.addPreference(exportSavedMedia);
        // favorites
        othersPreferenceScreen.addPreference(favoritesCategory);
        // The favorites category is already attached to the screen when the export and import
        // entries go in.
        favoritesCategory.addPreference(exportUserFavorites);
        favoritesCategory.addPreference(importUserFavorites);
        // services
        othersPreferenceScreen.addPreference(servicesAvailabilityCategoryPc);
        // php service avability
        servicesAvailabilityCategoryPc.addPreference(phpTestPref);
        // mysql service availability test
        servicesAvailabilityCategoryPc.addPreference(mysqlTestPref);
        // fb
        othersPreferenceScreen.addPreference(shareFBcontent);
        // editor
        othersPreferenceScreen.addPreference(tagsEditor);
        // reset PayPal key
        othersPreferenceScreen.addPreference(resetPayPalAccountPref);
        // statistics
        othersPreferenceScreen.addPreference(prefStatistics);

        // This entry has a hard-coded title, is disabled, and is added last, below the statistics
        // entry.
        Preference likeUsOnFacebook = new Preference(getActivity());
        likeUsOnFacebook.setTitle("Polub nas na Facebook");
        likeUsOnFacebook.setEnabled(false);
        likeUsOnFacebook.setOnPreferenceClickListener(
                new android.preference.Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(android.preference.Preference preference) {
                        return true;
                    }
                }
        );

        othersPreferenceScreen.addPreference(likeUsOnFacebook);
    }

    /**
     * Both service test entries are set to disabled here; no request is made to any service.
     */
    private void testServices(Preference mysqlTestPref, Preference phpTestPref) {
        // availability tests are disabled
        mysqlTestPref.setEnabled(false);
        phpTestPref.setEnabled(false);
    }

    /**
     * check promotions
     *
     * @param preferenceFragment the preference fragment performing checks
     */
    private void checkPromotions(SessionPreferenceFragment preferenceFragment) {

        // The query string is sent to GET_PROMOS_IMG_URL with no wrapped payload. Its response
        // arrives in onRawResponseSerializable under request code 1 and goes on to parsePromo.
        String query = "action=promo_url";
        Runnable getPromoRunnable = new GetRawSerializableResponse<>(
                this,
                null,
                URLS.Torvavik.ClientServiceAddresses.GET_PROMOS_IMG_URL,
                query,
                PROMO_CHECK_REQUEST_CODE

        );
        // The runnable runs on the pool from getExecutorProcessor, so the response arrives later
        // through the processor callbacks.
        getExecutorProcessor().execute(getPromoRunnable);
    }

    /**
     * retireve a promo image
     *
     * @param imageUrl image url to retieve from
     * @param promo_name promo name
     */
    private void getPromoImage(
            SessionPreferenceFragment preferenceFragment, String imageUrl, String promo_name
    ) {
        // The promo name is wrapped as the request payload, so showImage can name the saved file.
        // No query is sent with the image URL.
        Runnable getPromoRunnable = new GetRawSerializableResponse<>(
                this,
                new GetRawSerializableResponse
                        .SerializableWrapper(promo_name),
                imageUrl,
                null,
                PROMO_IMAGE_REQUEST_CODE

        );
        getExecutorProcessor().execute(getPromoRunnable);
    }


    @Override
    public String getCookies() {
        // Null is returned, so this processor supplies no cookie value to the promo requests.
        return null;
    }


    @Override
    public void onRawResponseSerializable(
            int requestCode, HttpRawResponse rawResponse, Serializable serializable
    ) {
        // A response passes the check only when it is non-null with status 200 and is either a
        // code-1 response with a body or a code-2 response that is binary. For example, code 1
        // with a JSON body passes, while code 2 with a text body throws.
        try {
            // check state
            if (rawResponse == null
                    || rawResponse.getStatusCode() != 200
                    || ((PROMO_CHECK_REQUEST_CODE != requestCode || !rawResponse.hasBody())
                    && (PROMO_IMAGE_REQUEST_CODE != requestCode || !rawResponse.isBinary()))
                    ) {
                // The exception is caught by the catch below, so a bad response follows the same
                // error path as a parse or save failure.
                throw new HttpRawResponse.RawResponseException(
                        rawResponse,
                        "HttpRawRespons null/status code not ok/" + " or no body in: " + getClass().getSimpleName()
                );
            }

            // Any code other than 1 or 2 has already thrown above, since both halves of the
            // condition are then true, so the switch needs no default.
            switch (requestCode) {
                case PROMO_CHECK_REQUEST_CODE:
                    parsePromo(rawResponse, serializable);
                    break;
                case PROMO_IMAGE_REQUEST_CODE:
                    showImage(rawResponse, serializable);
                    break;
            }
        } catch (Exception e) {
            // log exception
            getLogger().error(e.getMessage());
            // Every failure is reported under PROMO_CHECK_REQUEST_CODE, even one from the image
            // request, while the original serializable is passed on.
            onError(PROMO_CHECK_REQUEST_CODE, serializable, e);
        }
    }

    /**
     * save received promo image to a file, show it
     * and reset the promo preference summary
     *
     * @param rawResponse    the raw response
     * @param serializable in a wrapper
     */
    private void showImage(HttpRawResponse rawResponse, Serializable serializable)
            throws IOException {

        // Without an attached activity the image cannot be saved or shown, so an IOException sends
        // control to onError, which resets the summary.
        Activity activity = getActivity();
        if (activity == null) {
            throw new IOException("Cant save and show received promo as activity null1");
        }

        // The promo name set by getPromoImage is taken back out of the wrapper and used as the
        // image file name.
        String promo_name = GetRawSerializableResponse
                .SerializableWrapper.unwrapWrappedSerializable(String.class, serializable);

        // promo file
        File file = UtilsGraphics.getFile(activity, promo_name, true);

        // save promo to created file
        File saved = UtilsGraphics.saveToFile(file, rawResponse);

        // The saved file's path goes to the viewer as the FILE_PATH_KEY extra; the viewer opens
        // the file itself rather than receiving the bytes.
        String path = saved.getPath();
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(
                activity,
                ShowImageDrawableActivity.class);
        intent.putExtra(ShowImageDrawableActivity.FILE_PATH_KEY, path);
        activity.startActivity(intent);
        // The summary is reset after the viewer has been started. An exception earlier in this
        // method reaches onError, which resets it there.
        resetPromoPref();
    }


    /**
     * from rawResponse body get action and result from json
     *
     * @param rawResponse    the raw response object.
     * @param serializable in a wrapper
     * @throws JSONException on parse error
     */
    private void parsePromo(HttpRawResponse rawResponse, Serializable serializable)
            throws JSONException {

        // result object
        JSONObject jObject = new JSONObject(rawResponse.getBody());

        // getString and getJSONObject throw JSONException when a key is missing, and that
        // exception reaches onError through the catch in onRawResponseSerializable.
        String action = jObject.getString("action");
        JSONObject data = jObject.getJSONObject("result");

        // The action value is passed along, but onData reads only fields of data.
        onData(action, data, serializable);
    }


    /**
     * request the promo image if the result names a promo, report an error otherwise
     *
     * @param action     the action of query
     * @param data       the result content data
     * @param serializable  in  wrapper
     * @throws JSONException on error
     */
    private void onData(String action, JSONObject data, Serializable serializable)
            throws JSONException {

        // org.json's getString turns a JSON null into the text "null", so the check below compares
        // against that string as well as Java null.
        String promo_name = data.getString("promo_name");

        // if any promos
        if (promo_name == null || promo_name.equals("null")) {
            // An empty promo period is reported as an error, which resets the summary and shows
            // the error notice instead of requesting an image.
            onError(
                    PROMO_CHECK_REQUEST_CODE,
                    serializable,
                    new IllegalStateException("No prom found for current time period!")
            );
        } else {

            String img_src = data.getString("img_src");

            // img_src is the full URL for the second request; its answer comes back with code 2
            // and leads to showImage.
            getPromoImage(this, img_src, promo_name);
        }
    }

    /**
     * The promo entry's summary is put back to its normal text; this runs after the image has been
     * shown and in onError.
     */
    private void resetPromoPref() {
        Context context = getActivity();
        // The activity can be gone when a response arrives, so resources are read only when it is
        // attached, and fallbacks are used otherwise.
        Resources r = context != null ? context.getResources() : null;
        String promoPrefKey = r != null ? r.getString(R.string.check_promo_key) : AsciiStrings.STRING_EMPTY;

        // get promo preference
        Preference promoPref = findPreference(promoPrefKey);
        // reset
        if (promoPref != null) {
            // The summary is only changed when the preference was found on the current screen.
            promoPref.setSummary(
                    r != null ? r.getString(R.string.check_promo_summary) : AsciiStrings.STRING_EMPTY);
        }
    }

    @Override
    public void onError(int requestCode, Serializable serializable, Exception e) {
        // The exception is recorded in MessageManager under code 28, the same value used for
        // msg.what below.
        MessageManager.ErrorMessages.addNewFromException(28, e);
        // The summary is reset before the notice is built, so the entry does not stay on the
        // checking text after a failure.
        resetPromoPref();

        ServiceInformHandler servicesInformHandler = new ServiceInformHandler(getActivity());

        // The message carries code 28 and a LinerListener as its object; the handler built for the
        // current activity receives it.
        Message msg = new Message();
        msg.what = 28;
        // The listener labels the notice with the OK string, treats a click as handled, and
        // ignores errors reported back by the handler.
        msg.obj = new LinerListener() {
            @Override
            public String onLinerShow(Liner liner) {
                return liner.getView().getContext().getResources().getString(R.string.OK);
            }

            @Override
            public boolean onLinerClick(Liner liner) {
                return true;
            }

            @Override
            public void onErrorFromHandler(TextMessage errorForSender) {

            }
        };

        // handleMessage is called directly instead of posting the message, so the notice is
        // handled within this onError call.
        servicesInformHandler.handleMessage(msg);
    }

    @Override
    public Context getRRContext() {
        // This is the context the requests and executor use; getActivity returns null once the
        // fragment is detached.
        return getActivity();
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Both promo runnables run on the pool executor that PoolApp.pEx returns for this context.
        return PoolApp.pEx(getRRContext());
    }

    @Override
    public ISettings getSettings() {
        // This only delegates to the session fragment's settings, which also supply the export
        // folder name.
        return super.getSettings();
    }

    public String getExportedMediaDir(Context context) {
        // The folder name for exported media is the project name from settings; exportUserMedia
        // creates it under external storage.
        return getSettings().getProjectName(context);
    }
}
