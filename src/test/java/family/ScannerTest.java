/*
 * Checks the coupon scanner screen end to end under Robolectric. Each test grants or denies the
 * camera permission before building ScannerActivity, because the screen behaves differently on
 * start depending on it. With the permission, check types a code into the screen's first text
 * field, presses "Check the coupon" and returns every text shown, so tests can look for the
 * coupon's date and rows or for the refusal message. Without it, the screen shows a permission
 * dialog instead of its input field, finishes when that dialog is cancelled, and shows the dialog
 * again after a recreate.
 */
package family;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.projects.android.software.devcode.smsfree.gui.ScannerActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupon scanner reads a coupon code through CouponParser and shows its date and rows. */
public class ScannerTest extends FamilyStart {

    /**
     * Needs the scanner's input field on screen; with the camera permission denied there is none,
     * and the get(0) call would throw.
     */
    private static List<String> check(Activity scanner, String code) throws InterruptedException {
        EditText input = all(scanner.getWindow().getDecorView(), EditText.class).get(0);
        input.setText(code);
        for (Button b : all(scanner.getWindow().getDecorView(), Button.class)) {
            // contentEquals compares the button's CharSequence text directly, so any button with
            // exactly that label is clicked.
            if ("Check the coupon".contentEquals(b.getText())) b.performClick();
        }
        // The condition never holds, so this only lets 100 ms pass for the check's result to
        // appear.
        idleUntil(() -> false, 100);
        return texts(scanner.getWindow().getDecorView());
    }

    @Test
    public void couponCodeShowsDateAndNumberRows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        idleUntil(() -> false, 200);
        List<String> texts = check(scanner, "1;A;XX12ENE24YY;W;0512=3.0708=1;P;R=7");
        // For this code the screen is expected to show one text holding the date and two rows,
        // joined by line breaks.
        assertTrue(texts.toString(), texts.contains("12ENE24\n[5, 12]\n[7, 8]"));
    }

    @Test
    public void codeWithoutNumbersIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        idleUntil(() -> false, 200);
        // Both a code whose number part is empty and a code of the wrong shape give the same
        // refusal message.
        assertTrue(check(scanner, "1;A;XX12ENE24YY;W;0=;P").contains("No coupon in this code."));
        assertTrue(check(scanner, "x").contains("No coupon in this code."));
    }

    @Test
    public void codeWhoseLastRowHoldsNoNumbersIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        idleUntil(() -> false, 200);
        // The first row is the same as in the accepted code, but the last row holds no numbers,
        // and that alone is enough for a refusal.
        List<String> texts = check(scanner, "1;A;XX12ENE24YY;W;0512=3.0=;P;R=7");
        assertTrue(texts.toString(), texts.contains("No coupon in this code."));
    }

    @Test
    public void withoutCameraPermissionTheScannerAsksForIt() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        idleUntil(() -> false, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = dialogTexts(dialog);
        assertTrue(texts.toString(), texts.contains("The camera permission is missing.") && texts.contains("Grant access"));
        // The input field must be absent while permission is missing.
        assertTrue(all(scanner.getWindow().getDecorView(), EditText.class).isEmpty());
        // Cancelling the dialog is expected to close the screen, which is checked by isFinishing
        // after a short idle.
        dialog.cancel();
        idleUntil(() -> false, 100);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void rotatedWithoutCameraPermissionTheScannerAsksAgain() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        assertTrue(idleUntil(() -> dialogTexts(ShadowDialog.getLatestDialog()).contains("Grant access"), 2000));
        // Kept so the check after recreate can require a new dialog instance, not the one shown
        // before rotation.
        Dialog before = ShadowDialog.getLatestDialog();
        // the screen is turned while it asks; the permission is still missing
        controller.recreate();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && dialogTexts(ShadowDialog.getLatestDialog()).contains("Grant access"), 2000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogTexts(dialog).toString(), dialogTexts(dialog).contains("The camera permission is missing."));
    }
}
