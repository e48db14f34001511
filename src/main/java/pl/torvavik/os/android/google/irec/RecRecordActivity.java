/*
 * Shows the install records carried by the notification's content intent in a themed dialog. On
 * the first onResume it reads the IrecRecord[] extra under IrecService.IRUN_RECORD_KEY and wraps
 * it in a list adapter that makes one text row per record. Dismissing the dialog finishes the
 * activity, and destroying the activity dismisses the dialog.
 */
package pl.torvavik.os.android.google.irec;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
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
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.dao.adapters.base.CommonListAdapter;
import pl.torvavik.projects.android.common.settings.Settings;

public class RecRecordActivity extends Activity {

    /**
     * Set once the dialog is shown, so later onResume calls return early instead of stacking a
     * second dialog.
     */
    private ExtendedDialog shownDialog;

    @Override
    protected void onResume() {
        super.onResume();
        if (shownDialog != null) {
            return;
        }

        final Intent intent = getIntent();
        ExtendedDialog test = ExtendedDialog
                .createThemedDialog(
                        this, Settings.getDefaultNoThrow(), R.string.connection_state)
                .setCancelableOnTouchOutside(true)
                .applyExDrawableColorToMessage();

        ListView connectionInfoListView = test.addListViewIfNone();
        // Reads from a copy of the intent extras, using the key IrecService uses when it builds
        // the notification.
        Serializable r = UtilsBundle.getSerializable(
                UtilsIntent.getExtrasCopyOrNull(intent), IrecService.IRUN_RECORD_KEY);
        IrecRecord[] rrs = UtilsObjects.aS(r, IrecRecord[].class);
        final ArraysManipulation.PrimArrayToListWrapper<IrecRecord> irecRecords = ArraysManipulation.asListImplOrNull(rrs);
        ListAdapter adapter = new CommonListAdapter<IrecRecord>(irecRecords) {
            @Override
            protected View getView(IrecRecord element, View convertView, ViewGroup parent) {
                // Each row's text colour comes from the dialog's background drawable, so rows
                // follow the dialog's theme.
                IExtDrawable eDrawable = test.getBackgroundExtDrawable();
                final int colorOnBg = UtilsThemes.getBoundedColorOf(eDrawable, Color.WHITE);
                // The row label is chosen from this value: the connected string when true and the
                // disconnected string otherwise.
                boolean connected = IrecRecordUtils.didRunOrNull(element);
                String ppkName = IrecRecordUtils.getPackageName(element);
                long tstamp = IrecRecordUtils.getTimestamp(element);
                String dstr = UtilsTime.getHHmmSS(tstamp);
                Context context = UtilsViewsBase.getContext(parent);
                // A new TextView is created for every row and convertView is not reused.
                TextView tv = new TextView(context);
                tv.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                String cstr = UtilsResources.getString(
                        context, connected ? R.string.connected : R.string.disconnected);
                // The time string is followed directly by the package name, then a space and the
                // status label.
                tv.setText(dstr + ppkName + AsciiStrings.STRING_SPACE + cstr);
                tv.setTextColor(colorOnBg);
                return tv;
            }
        };

        connectionInfoListView.setAdapter(adapter);
        test.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Keeps the activity from finishing twice when the dialog is dismissed by
                // onDestroy or after the activity is already finishing.
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        });
        // Stored before show() so the guard at the top of onResume applies even if onResume runs
        // again while the dialog is up.
        shownDialog = test;
        test.show();
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null) {
            // Dismisses the dialog before the activity goes away so its window does not outlive
            // the activity.
            shownDialog.dismiss();
        }
        super.onDestroy();
    }
}
