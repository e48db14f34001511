package datezone;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;

import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.idleUntil;

/**
 * The media screens' tests from the datezone program's start: the member's home after the login,
 * its drawer's pages, and the message line the screens answer in.
 */
abstract class MediaSite extends DatezoneStart {

    /**
     * The member's home (logIn) with the drawer's page at that position open. The home's hint
     * ("Swipe from the left edge to open the menu") holds later messages back until it is tapped.
     */
    View page(String login, String password, int position) throws Exception {
        DatezoneHomeActivity home = logIn(login, password);
        View root = home.getWindow().getDecorView();
        assertTrue(idleUntil(() -> root.findViewById(android.support.design.R.id.snackbar_action) != null, 5000));
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        DatingSite.tapDrawerEntry(root, position);
        assertTrue(idleUntil(() -> root.findViewById(R.id.btShow) != null, 5000));
        return root;
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }
}
