package smsfree;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;

import pl.torvavik.base.android.views.Button;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.NewSmsScreen.RED;

/** The own number (line 1, subscriptions, hint picker), the contacts picker and the phone permission. */
public class OwnNumberTest extends AppStart {

    /**
     * Action of the intent that starts the Google credentials hint picker.
     */
    private static final String HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

    private NewSmsActivity activity;
    private NewSmsScreen screen;

    @Before
    public void openNewSms() {
        activity = Robolectric.buildActivity(NewSmsActivity.class, new Intent(app, NewSmsActivity.class)).setup().get();
        screen = new NewSmsScreen(activity);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void mineTakesTheLine1Number() {
        // The number is taken as the telephony shadow returns it, prefix included.
        shadowOf(telephony()).setLine1Number("+48600100200");
        screen.button("Mine", 0).performClick();
        assertEquals("+48600100200", screen.text("Your number"));
        // No picker is started when the phone supplies a number.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void mineTakesTheSubscriptionNumberWhenLine1IsEmpty() {
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(1).setNumber("600700800").buildSubscriptionInfo());
        screen.button("Mine", 0).performClick();
        assertEquals("600700800", screen.text("Your number"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void mineOpensTheHintPickerWhenThePhoneGivesNoNumber() {
        screen.button("Mine", 0).performClick();
        // The picker is started for a result; its request code is reused to deliver both answers
        // below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HINT_PICKER, picker.intent.getAction());

        // The picked credential's id is the phone number.
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+48600900100").build());
        shadowOf(activity).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, picked);
        assertEquals("+48600900100", screen.text("Your number"));

        // the picker closed without a number
        shadowOf(activity).callOnActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled pick clears the field and shows a red notice.
        assertEquals("", screen.text("Your number"));
        assertEquals(RED, screen.alert("No number from Google.").getCurrentTextColor());
    }

    @Test
    public void pickedContactFillsTheRecipient() {
        // Registers the nested Contacts provider under the contacts authority, so the activity's
        // query on the picked URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        screen.button("Pick", 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker asks for phone-number rows by their MIME type.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());

        // Row 7 is the only one for which Contacts returns a number.
        Uri contact = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // The number is copied as stored, spaces and prefix kept.
        assertEquals("+48 600 555 666", screen.text("Recipient number"));
    }

    @Test
    public void deniedPhoneStateAsksForThePermissionAndRetries() throws Exception {
        // The telephony shadow now refuses phone-state access.
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        screen.button("Mine", 0).performClick();
        assertEquals(RED, screen.alert("The phone permission is missing.").getCurrentTextColor());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(NewSmsScreen.shows(dialog.getWindow().getDecorView(), "Permissions missing"));
        // The dialog's grant button asks the system for the permission.
        button(dialog, "Grant permissions").performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request uses the platform's permission-request action and names exactly one
        // permission.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked);

        // the user grants it: the number is read again
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Beside the app-level grant, the telephony shadow must also allow access before the
        // number becomes readable.
        shadowOf(telephony()).setReadPhoneStatePermission(true);
        shadowOf(telephony()).setLine1Number("600100200");
        // The result is delivered as the permission dialog would send it, with names and grant
        // results in matching order.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals("600100200", screen.text("Your number"));
        // The missing-permission notice is gone after the retry.
        assertNull(screen.alertOrNull("The phone permission is missing."));
    }

    /**
     * Returns the first TextView in the dialog with this text, cast to the project's Button;
     * throws AssertionError when none matches.
     */
    private static Button button(Dialog dialog, String text) {
        for (View v : NewSmsScreen.all(dialog.getWindow().getDecorView())) {
            if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return (Button) v;
        }
        throw new AssertionError("no button " + text);
    }

    /** The contacts provider's phone rows, as the picker's result URI reads them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reports a successful start so the provider can be queried.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the number column is returned, whatever projection is asked for; a URI whose
            // last segment is 7 gets one row, and any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("7".equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"+48 600 555 666"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as a single phone item.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not handled: insert returns null, and delete and update report no rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
