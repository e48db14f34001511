package smsfree;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: compose and send an SMS in NewSmsActivity against the replacement gateway. */
public class NewSmsTest extends AppStart {

    @Test
    public void explore() throws Exception {
        NewSmsActivity activity = Robolectric.buildActivity(NewSmsActivity.class, new Intent(app, NewSmsActivity.class)).setup().get();
        for (View v : all(activity.getWindow().getDecorView())) {
            System.out.println("VIEW " + v.getClass().getName() + " id=" + v.getId()
                    + (v instanceof TextView ? " text=" + ((TextView) v).getText() + " hint=" + ((TextView) v).getHint() : ""));
        }
    }

    static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i)));
        }
        return out;
    }
}
