package family;

import android.app.Dialog;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import host.HostShadowContextImpl;
import smsfree.AppStart;

import static org.robolectric.Shadows.shadowOf;

/** The family tests run on the app as the program starts it (see smsfree.AppStart). */
public abstract class FamilyStart extends AppStart {

    /** Starts one of the app's services as an app of the family does; the host runs it. Returns the service. */
    <S extends Service> S startService(Intent intent, Class<S> type) throws InterruptedException {
        app.startService(intent);
        idleUntil(() -> false, 200);
        return HostShadowContextImpl.service(type);
    }

    /** Installs an app with a launcher activity and broadcasts its install, as Android does. */
    void install(String pkg, boolean replacing) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    /** The expanded text of a shown notice that names the text, or null. */
    String noticeNaming(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            CharSequence big = n.getNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (big != null && big.toString().contains(text)) return big.toString();
        }
        return null;
    }

    static List<String> dialogTexts(Dialog dialog) {
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

}
