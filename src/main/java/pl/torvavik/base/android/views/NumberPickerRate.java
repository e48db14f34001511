/*
 * A dialog fragment that asks for a rating with a NumberPicker and reports the chosen value
 * through a ReviewQuery.ReviewQueryResult callback. onCreateDialog builds the picker, gives it a
 * generated id and places it in a themed ExtendedDialog2 with a cancel button and a rate button.
 * The rate listener later finds the picker again by that id to read its value. The callback has to
 * be set with setResultCallback before a button is pressed. Otherwise the dialog still closes, but
 * nothing is reported.
 */
package pl.torvavik.base.android.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.ExtendedDialog2;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.dao.ReviewQuery;

public class NumberPickerRate extends DialogFragment {

    public static String REVIEW_QUERY_ARGUMENT_KEY = "reviewQuery";
    @IdRes
    int NUMBER_PICKER_VIEW_ID = UtilsViewsBase.generateViewId();
    @IdRes
    int TITTLE_VIEW_ID = UtilsViewsBase.generateViewId();
    private ReviewQuery.ReviewQueryResult _resultCallback;
    /**
     * An index within the picker's range 0..1, so the second displayed label is preselected.
     */
    private int DEFAULT_RATE = 1;
    DialogInterface.OnClickListener _cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // User touched the dialog's cancel button
            if (_resultCallback != null) {
                _resultCallback.onReviewQueryCanceled();
            }
            // cancel rather than dismiss, so the dialog goes through its cancel path after the
            // callback has been told.
            dialog.cancel();
        }
    };
    DialogInterface.OnClickListener _rateListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // User touched the dialog's rate button
            ExtendedDialog rDialog = (ExtendedDialog) dialog;
            // Looks the picker up by the id assigned in onCreateDialog. If the picker is not
            // found, no value is reported, but the dialog is still dismissed.
            NumberPicker np = (NumberPicker) rDialog.findViewById(NUMBER_PICKER_VIEW_ID);
            if (np != null) {
                int value = np.getValue();
                if (_resultCallback != null) {
                    _resultCallback.onReviewQueryResult(value);
                }
            }
            dialog.dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context mContext = getActivity();

        RelativeLayout.LayoutParams npl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        npl.addRule(RelativeLayout.CENTER_IN_PARENT);

        Resources res = mContext.getResources();

        NumberPicker np = new NumberPicker(mContext);
        np.setLayoutParams(npl);
        np.setId(NUMBER_PICKER_VIEW_ID);
        // Range 0..1 gives two positions, and setDisplayedValues labels them with the string
        // array. The callback receives the index, 0 or 1, not the label text.
        np.setMaxValue(1);
        np.setMinValue(0);
        String[] values = res.getStringArray(R.array.slAccessibilityDefaultRate_entry_values);
        np.setDisplayedValues(values);
        np.setValue(DEFAULT_RATE);
        ExtendedDialog2 dialog = ExtendedDialog2.createThemedDialog(mContext, getString(R.string.select_rate_title), null);
        dialog.setButton(23, res.getString(R.string.cancel_text), _cancelListener);
        dialog.setButton(24, res.getString(R.string.itemRate_title), _rateListener);
        dialog.getContentLayout().addView(np);
        return dialog;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setResultCallback(ReviewQuery.ReviewQueryResult resultCallback) {
        _resultCallback = resultCallback;
    }

}
