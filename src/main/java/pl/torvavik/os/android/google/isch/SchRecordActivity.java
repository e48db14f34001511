/*
 * Shows a themed dialog that lists the IschRecord items passed in the launching intent's extras
 * under "isch_record_key". Each record becomes one TextView row holding its message and a
 * localized published or not published label. The activity and the dialog are tied together:
 * closing the dialog finishes the activity, and destroying the activity dismisses the dialog. The
 * mDialog field is the shared state that stops onResume from building a second dialog.
 */
package pl.torvavik.os.android.google.isch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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

public class SchRecordActivity extends Activity {

    /**
     * Stays null until the first onResume; after that it holds the single dialog this activity
     * shows, which onDestroy dismisses.
     */
    private ExtendedDialog mDialog;
    
    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume, once per activity instance.
        if (mDialog != null) {
            return;
        }
        final Intent intent = getIntent();
        final ExtendedDialog test = ExtendedDialog.createThemedDialog(
                this,
                Settings.getDefaultNoThrow(),
                R.string.service_cache_state)
                .setCancelableOnTouchOutside(true)
                .applyExDrawableColorToMessage()
                ;
        final ListView listView = test.addListViewIfNone();
        // The serialized extra is cast to IschRecord[] and turned into a list, and the adapter is
        // given that list only once, here, so the rows are set when the dialog is built.
        listView.setAdapter(
                new CommonListAdapter<IschRecord>(
                        ArraysManipulation.asListImplOrNull(
                                UtilsObjects.aS(
                                        UtilsBundle.getSerializable(
                                                UtilsIntent.getExtrasCopyOrNull(intent),
                                                "isch_record_key"
                                        ),
                                        IschRecord[].class
                                )
                        )
                ) {
                    @Override
                    protected View getView(IschRecord item, View convertView, ViewGroup parent) {
                        // The text color is read from the dialog's background drawable for every
                        // row, so the rows follow the dialog's theme rather than a fixed color.
                        IExtDrawable iExtDrawable = test.getBackgroundExtDrawable();
                        int iColor = UtilsThemes.getBoundedColorOf(iExtDrawable, -1);
                        boolean listedInServer = IschRecordUtils.isPublishedFalseOnNull(item);
                        String recordText = IschRecordUtils.getMessage(item);
                        Context context = UtilsViewsBase.getContext(parent);
                        // convertView is never reused; each call builds a new TextView that fills
                        // the row's width and height.
                        TextView textView = new
                                TextView(context);
                        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                        String stateOfServerListingHumanReadable =
                                UtilsResources.getString(
                                        context,
                                        (listedInServer ? R.string.published : R.string.not_published)
                                );
                        // Row text is the record message, a space, then the localized published or
                        // not published label; a null message shows the label alone.
                        textView.setText(recordText == null ? stateOfServerListingHumanReadable : recordText + AsciiStrings.STRING_SPACE + stateOfServerListingHumanReadable);
                        textView.setTextColor(iColor);
                        return textView;
                    }
                }
        );
        // Any dismissal ends the activity, including a tap outside the dialog, which is enabled
        // above. The isFinishing and isDestroyed check skips finish when the activity is already
        // shutting down, for example when onDestroy dismissed the dialog.
        test.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!isFinishing() && !isDestroyed()) {
                    SchRecordActivity.this.finish();
                }
            }
        });
        // The field is set before show(), so the onResume guard is already in place when the
        // dialog appears.
        mDialog = test;
        test.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity; the field is null
        // only if onResume never ran.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
