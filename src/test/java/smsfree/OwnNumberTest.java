package smsfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the own number (line 1, subscriptions, hint picker), the contacts picker and the phone permission. */
public class OwnNumberTest extends AppStart {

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
    public void explore() throws Exception {
        screen.button("Mine", 0).performClick();
        idleUntil(() -> false, 300);
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentSenderRequest r = sa.getLastIntentSenderRequest();
        System.out.println("ISR " + r + (r != null ? " code=" + r.requestCode + " sender=" + r.intentSender : ""));
        System.out.println("NEXT " + sa.peekNextStartedActivityForResult());
        System.out.println("SENDER [" + screen.text("Your number") + "]");
    }
}
