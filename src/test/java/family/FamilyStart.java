package family;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smsfree.AppStart;

/** The family tests run on the app as the program starts it (see smsfree.AppStart). */
public abstract class FamilyStart extends AppStart {

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : all(root, TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) texts.add(t.getText().toString());
        }
        return texts;
    }

    static List<String> dialogTexts(Dialog dialog) {
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

}
