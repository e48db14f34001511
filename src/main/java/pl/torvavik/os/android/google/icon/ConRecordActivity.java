/*
 * Shows the connectivity history carried by its intent as a themed dialog list, and closes itself
 * when the dialog goes away. onResume builds and shows the dialog once, reading the IconRecord[]
 * extra that IconService attaches under ICON_RECORD_KEY. Each row is a TextView with the record's
 * time text and its state label. Dismissing the dialog finishes the activity, and onDestroy
 * detaches that listener before dismissing, so the two do not call each other.
 */
package pl.torvavik.os.android.google.icon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.dao.adapters.base.CommonListAdapter;
import pl.torvavik.projects.android.common.settings.Settings;

public class ConRecordActivity extends Activity {

    /**
     * Assigned just before show(); a non-null value means onResume has already built the dialog.
     */
    private ExtendedDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so this guard keeps the activity to a
        // single dialog.
        if (dialog != null) {
            return;
        }
        Intent intent = getIntent();
        ExtendedDialog test = ExtendedDialog.createThemedDialog(this, Settings.getDefaultNoThrow(), R.string.connection_state)
                .setCancelableOnTouchOutside(true)
                .applyExDrawableColorToMessage();
        ListView listView = test.addListViewIfNone();
        // The key literal must match IconService.ICON_RECORD_KEY, or no records are found.
        final Serializable tt = UtilsBundle.getSerializable(UtilsIntent.getExtrasCopyOrNull(intent),"icon_record_key");
        final ArraysManipulation.PrimArrayToListWrapper<IconRecord> records = ArraysManipulation.asListImplOrNull(UtilsObjects.aS(tt, IconRecord[].class));
        listView.setAdapter(new CommonListAdapter<IconRecord>(records) {
            @Override
            protected View getView(IconRecord item, View convertView, ViewGroup parent) {
                // The text color is the theme color bound to the dialog background, with white as
                // the fallback.
                IExtDrawable exd = test.getBackgroundExtDrawable();
                 int cl = UtilsThemes.getBoundedColorOf(exd, Color.WHITE);
                 // A null item yields UNKNOWN and a null message, in which case only the state
                 // text is shown.
                 int r = IconRecordUtils.getConnectionStateOrUnknown(item);
                 String str = IconRecordUtils.getMessage(item);
                 Context context = UtilsViewsBase.getContext(parent);
                 TextView tt = new TextView(context);
                 tt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
                 String rS = UtilsResources.getString(context, IconRecordUtils.getConnectionStateRes(r));
                 // Example: message "14:05:00" and state RECONNECTED give "14:05:00", a space,
                 // then the reconnected label.
                 tt.setText(str == null ? rS : str + AsciiStrings.STRING_SPACE + rS);
                 tt.setTextColor(cl);
                 return tt;
            }
        });
        test.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Skips finish() when the activity is already finishing or destroyed.
                if(!isFinishing() && !isDestroyed()) {
                    ConRecordActivity.this.finish();
                }
            }
        });
        // Stored before show() so that a later onResume sees it and skips building a second
        // dialog.
        dialog = test;
        test.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            // Detaches the listener first, so dismissing here does not call finish() on an
            // activity that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
