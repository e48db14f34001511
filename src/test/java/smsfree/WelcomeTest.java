package smsfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.torvavik.projects.android.software.devcode.smsfree.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppStart {

    @Test
    public void probe() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        idleUntil(() -> false, 500);
        print(a.getWindow().getDecorView(), "");
        for (String t : new String[]{"New SMS", "Sign up", "Check gateway status", "Settings"}) {
            android.widget.Button b = find(a.getWindow().getDecorView(), t);
            System.out.println("PROBE button " + t + " -> " + b);
            if (b == null) continue;
            try { b.performClick(); } catch (Throwable e) { System.out.println("PROBE click failed " + e); e.printStackTrace(System.out); }
            idleUntil(() -> false, 2000);
            Intent next = shadowOf(a).getNextStartedActivity();
            System.out.println("PROBE started: " + next);
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("PROBE dialog: " + d + " showing " + (d != null && d.isShowing()));
            if (d != null) { print(d.getWindow().getDecorView(), "   D "); d.dismiss(); }
        }
    }

    static android.widget.Button find(View v, String text) {
        if (v instanceof android.widget.Button && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) return (android.widget.Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.Button b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    static void print(View view, String indent) {
        System.out.println("PROBE " + indent + view.getClass().getSimpleName() + " vis=" + view.getVisibility() + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "") + (view instanceof android.widget.ImageView ? " drawable=" + ((android.widget.ImageView) view).getDrawable() : ""));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
