/*
 * Fills an ExtendedDialog with the stored user message for the settings' content language and
 * removes the stored changelog when the user opts out. The message text is split into changelog
 * entries. Each entry is shown as a tagged TextView inside an expandable view, with a switch below
 * it whose state is kept in _newState. When the dialog is clicked, the inherited handling runs
 * first; then, if the switch was turned off, settings delete the stored changelog. adjust must run
 * before the click for the switch to matter: until then _newState stays true and nothing is
 * deleted.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.listeners.WarningAdjustListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;

public class ChangelogWarningListener extends WarningAdjustListener {

    /**
     * Switch state; it is true until the user turns the switch off. onClick reads it to decide
     * whether to delete the stored changelog.
     */
    private boolean _newState = true;

    @Override
    public void adjust(final DialogInterface dialog) {
        ISettings settings = getSettings();
        // Only an ExtendedDialog is filled. Missing settings, a null dialog or any other dialog
        // type leave the dialog untouched.
        if (settings != null && dialog != null && ExtendedDialog.class.isAssignableFrom(dialog.getClass())) {
            ExtendedDialog ng = (ExtendedDialog) dialog;
            IUserMessage m = getSettings().getUserMessage(settings.getUserContentLangOrDefaultSupported());
            if (m != null) {
                String title = m.getTitle();
                String msg = m.getMessage();
                Pattern splitChangelogPattern = TextUtils2.getVersionLogSplitPattern();
                // The loop below reads the pieces as one leading piece it discards, then
                // alternating header and body. For example, pieces [intro, h1, b1, h2, b2] give
                // the entries h1 → b1 and h2 → b2.
                String[] slice_msg = msg.split(splitChangelogPattern.pattern());
                ng.setTitle(title);
                Context ctx = ng.getContext();
                // Keeps the entries in reading order, keyed by header text, for the expandable
                // adapter.
                IndexedLinkedHashMap<String, TextView> mapViewLogEntries = new IndexedLinkedHashMap<>();
                List<String> lst = ArraysManipulation.asListImpl(slice_msg);
                if (lst != null && lst.size() > 0) {
                    Iterator<String> it = lst.iterator();
                    if (it != null) {
                        // skip no info log
                        String tmp = it.next();
                        while (it.hasNext()) {
                            // read current entry header
                            tmp = it.next();
                            // A null or empty header is dropped without consuming a body, so the
                            // following piece is read as the next header.
                            if (tmp != null && !tmp.isEmpty()) {
                                TextView t = new TextView(ctx);
                                // tag with the entry header
                                t.setTag(tmp);
                                // A trailing header with no piece after it gets null text.
                                t.setText(it.hasNext() ? it.next() : null);
                                // put text view to map
                                mapViewLogEntries.put(tmp, t);
                            }
                        }
                    }
                }
                try {
                    // 128 is passed to addBgAlpha; the adapter builds one expandable row per map
                    // entry.
                    DataExpandableViewAdapter<String, TextView> ad = new DataExpandableViewAdapter<>(ctx, mapViewLogEntries)
                            .addBgAlpha(128);
                    ng.addExpandableView(ad);
                    ng.addSwitch(R.string.message_to_user_service_switch_on,
                            R.string.message_to_user_service_switch_off,
                            settings.getUserContentLangOrDefaultSupported(),
                            new IOnSwitchCallback() {
                                @Override
                                public void onSwitchState(Switch s, boolean newStateOn) {
                                    // This only records the choice. The stored changelog is
                                    // deleted later, in onClick.
                                    _newState = newStateOn;
                                }
                            });
                } catch (InstantiationException e) {
                    // If the adapter cannot be built, the stack trace is printed. The title stays
                    // set, but neither the expandable view nor the switch is added.
                    e.printStackTrace();
                }
            } else {
                // With no message for the content language, the dialog is handled as a click on
                // BUTTON_CONFIRM, which also runs the changelog check in onClick.
                onClick(dialog, ExtendedDialog.BUTTON_CONFIRM);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The inherited click handling always runs before the deletion check.
        super.onClick(dialog, which);
        ISettings s = getSettings();
        if (!_newState && s != null) {
            s.deleteStoredChangelog();
        }
    }
}
