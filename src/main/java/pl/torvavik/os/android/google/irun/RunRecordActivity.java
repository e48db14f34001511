/*
 * Shows a themed dialog that lists the run records passed in the launching intent, one text row
 * per record with its time, package name and connected or disconnected state. The dialog is built
 * once in onResume and kept in recordDialog. Dismissing it finishes the activity, and onDestroy
 * dismisses it.
 */
package pl.torvavik.os.android.google.irun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.dao.adapters.base.CommonListAdapter;
import pl.torvavik.projects.android.common.settings.Settings;

public class RunRecordActivity extends Activity {

	private ExtendedDialog recordDialog;

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null dialog means it was already built on an earlier resume, so returning here
		// keeps each return to the foreground from stacking a second dialog.
		if (recordDialog != null) {
			return;
		}
		final Intent intent = getIntent();
		final ExtendedDialog test = ExtendedDialog.createThemedDialog(this, Settings.getDefaultNoThrow(),R.string.connection_state).setCancelableOnTouchOutside(true).applyExDrawableColorToMessage();
		// The rows come from the serializable stored under irun_record_key in a copy of the intent
		// extras, cast to an IrunRecord array before it is wrapped as the adapter's list.
		test.addListViewIfNone().setAdapter(new CommonListAdapter<IrunRecord>(ArraysManipulation.asListImplOrNull(UtilsObjects.aS(UtilsBundle.getSerializable(UtilsIntent.getExtrasCopyOrNull(intent),"irun_record_key"),IrunRecord[].class))) {
			@Override
			protected View getView(IrunRecord item, View convertView, ViewGroup parent) {
				final IExtDrawable backgroundExtDrawable = test.getBackgroundExtDrawable();
				int boundedColorOf = UtilsThemes.getBoundedColorOf(backgroundExtDrawable,Color.WHITE);
				boolean hasConnection = IrunRecordUtils.didRunOrNull(item);
				String packageName = IrunRecordUtils.getPackageName(item);
				long timestamp = IrunRecordUtils.getTimestamp(item);
				String time = UtilsTime.getHHmmSS(timestamp);
				Context context = UtilsViewsBase.getContext(parent);
				// A new TextView is made for every row because convertView is never reused.
				TextView view = new TextView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(params);
				String conState = UtilsResources.getString(context,
						hasConnection ? R.string.connected : R.string.disconnected);
				// The time string runs straight into the package name with no separator; only a
				// space comes before the state text.
				view.setText(time+packageName+ AsciiStrings.STRING_SPACE+conState);
				view.setTextColor(boundedColorOf);
				return view;
			}
		});

		test.setOnDismissListener(dialog -> {
			// onDestroy's dismiss also fires this listener, so finish is called only when the
			// activity is not already finishing or destroyed.
			if(!isFinishing() && !isDestroyed()){
				finish();
			}
		});
		// The dialog is stored before show so that a later onResume sees it and returns early.
		recordDialog = test;
		test.show();
	}

	@Override
	protected void onDestroy() {
		if (recordDialog != null) {
			recordDialog.dismiss();
		}
		super.onDestroy();
	}
}
