/*
 * A ListPreference that keeps a list choice as an int in SharedPreferences and runs its own dialog
 * flow with listener hooks and theming. String values from ListPreference are converted to int
 * when they are persisted, and reads fall back to a stored string or a stored int. showDialog
 * builds the AlertDialog, stores it in the inherited dialog field via ReflectionsBase, shows it,
 * and on show adds the message, applies the ISettings theme and notifies the IOnDialog listener.
 * When the dialog is dismissed, onDialogClosed works out the clicked value and whether it differs
 * from the current value. It then reports a close or a cancel before letting ListPreference
 * persist the choice.
 */
package pl.torvavik.os.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.TextView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.conversions.UtilsPrimitive;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;

/**
 * Numeric ListPreference
 */

public class IntListPreference extends ListPreference {

	/**
	 * Names of inherited DialogPreference fields that are read or written by reflection through
	 * ReflectionsBase.
	 */
	private static final String M_DIALOG_FIELD_NAME = "mDialog";
	private static final String M_WHICH_CLICKED = "mWhichButtonClicked";
	private static final String M_NEW_VALUES_FIELD_NAME = "mNewValues";

	private static Logger getRootLogger() {
		return DLogger.get().getRootLogger();
	}

	private static final int PAREN_PANEL_VIEW_ID = 16909090;
	private static final int TOP_PANEL_VIEW_ID = 16909091;
	private static final int CUSTOM_PANEL_VIEW_ID = 16909100;
	private static final int CUSTOM_VIEW_ID = android.R.id.custom;
	private static final int CONTENT_VIEW_ID = android.R.id.content;
	private boolean _disobeyNoResult;
	/**
	 * Label returned by getNeutralButtonText; init sets it from the invert string resource, or to
	 * the literal "invert" when no Context is given.
	 */
	private CharSequence _neutralButtonText;
	private static final String M_PREFERENCE_CHANGED_FIELD_NAME = "mPreferenceChanged";
	/**
	 * Source of the background drawable, text colour and theme; when it is null or not
	 * initialized, the dialog view and dialog window are left unstyled.
	 */
	private ISettings _settings;
	/**
	 * Set only while onDismiss runs, so onDialogClosed can name the dismissed dialog even after
	 * the superclass has cleared its own reference.
	 */
	private Dialog _dismissingDialog;

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public IntListPreference(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public void setSettings(ISettings settings) {
		this._settings = settings;
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		_neutralButtonText = (context != null) ? context.getResources()
				.getString(R.string.invert) : "invert";

	}

	/**
	 * Stores the dialog under the mDialog field name, which is the field the inherited getDialog()
	 * returns.
	 */
	protected void setDialog(Dialog dialog) {
		ReflectionsBase
				.setRecursive(IntListPreference.this, M_DIALOG_FIELD_NAME,
						dialog);
	}

	protected void setWhichButtonClicked(int which) {
		ReflectionsBase.setRecursive(IntListPreference.this, M_WHICH_CLICKED,
				which);
	}

	/**
	 * Reads mWhichButtonClicked by reflection, passing -1 to unwrapAsIntPrim as the fallback.
	 */
	protected int getWhichButtonClicked() {
		int whichButtonClicked = UtilsPrimitive
				.unwrapAsIntPrim(ReflectionsBase
						.getFromClassObjectRecursiveUnchecked(
								IntListPreference.this, M_WHICH_CLICKED), -1);

		return whichButtonClicked;
	}

	/**
	 * A string from ListPreference such as "42" is stored with persistInt(42); for a non-numeric
	 * string such as "abc" nothing is stored and false is returned.
	 */
	@Override
	protected boolean persistString(String value) {
		boolean result = false;
		try {
			Integer valueAsInt = Integer.valueOf(value);
			result = persistInt(valueAsInt);
		} catch (NumberFormatException e) {
			// hide
		}
		return result;
	}

	/**
	 * A numeric default such as "3" goes through getPersistedInt(3) and comes back as the stored
	 * int in text form; a non-numeric default is returned unchanged without reading storage.
	 */
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		try {
			int res = Integer.parseInt(defaultReturnValue);
			defaultReturnValue = String.valueOf(getPersistedInt(res));
		} catch (Exception e) {
			// hide
		}
		return defaultReturnValue;
	}

	/**
	 * Tries the stored value as a string first: "7" gives 7, while a missing key (null) or text
	 * that fails to parse keeps the default. If the key holds an int, SharedPreferences.getString
	 * throws ClassCastException, and the value is then read with getInt.
	 */
	private int getAsInt(int defaultReturnValue) {
		try {
			String valueAsString = getFromSharedPreferences(null);
			try {
				defaultReturnValue = Integer.parseInt(valueAsString);
			} catch (NumberFormatException e) {
				// hide e
			}
		} catch (ClassCastException e) {
			// stored as int - read it with the int strategy below
			defaultReturnValue = getFromSharedPreferences(defaultReturnValue);
		}
		return defaultReturnValue;
	}
	/**
	 * Parses the value or returns the given default, which may be null; a null value also fails
	 * parseInt and yields the default.
	 */
	private Integer getAsInt(String value, Integer defaultReturnValue) {
		try {
				defaultReturnValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// hide e
			}
		
		return defaultReturnValue;
	}

	private String getFromSharedPreferences(String defValue)
			throws ClassCastException {
		return getPreferenceManager().getSharedPreferences().getString(getKey(),
				defValue);
	}

	private int getFromSharedPreferences(int defValue)
			throws ClassCastException {
		return getPreferenceManager().getSharedPreferences().getInt(getKey(),
				defValue);
	}

	@Override
	protected int getPersistedInt(int defaultReturnValue) {
		return getAsInt(defaultReturnValue);
	}

	@Override
	public void setValueIndex(int index) {
		super.setValueIndex(index);
	}

	/**
	 * Converts to text because ListPreference stores and compares its values as strings;
	 * persistString turns the text back into an int.
	 */
	public void setValue(int value) {
		super.setValue(String.valueOf(value));
	}

	@Override
	protected void onClick() {
		onClickInternal();
	}

	/**
	 * Passes an empty marker, so the current value is kept and only attach and click happen.
	 */
	@Keep
	public void onPublicClick(PreferenceManager attachPreferenceManager) {
		onPublicClick(attachPreferenceManager, AsciiStrings.STRING_EMPTY);
	}

	@Keep
	public void onPublicClick(PreferenceManager preferenceManagerAttach,
			String valueMarkers) {
		if (preferenceManagerAttach != null) {
			onAttachedToHierarchy(preferenceManagerAttach);
			// Only a non-empty marker or null sets the value first; null is passed on to setValue,
			// while an empty string leaves the value as it is.
			boolean setsValue = (valueMarkers == null) || !valueMarkers
					.isEmpty();
			if (setsValue) {
				setValue(valueMarkers);
			}
			onClick();
		} else {
			getRootLogger()
					.error(
							"IntListPreference:{} failed call attach PreferenceManager as it is null!",
							StackTraceInfo.getCurrentMethodName());
		}
	}

	@Keep
	@Override
	protected void showDialog(Bundle state) {
		Context context = getContext();

		// Starts out negative, so a dismissal without any button press is taken as a negative
		// result by the inherited dismiss handling.
		setWhichButtonClicked(DialogInterface.BUTTON_NEGATIVE);

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context)
				.setTitle(getDialogTitle()).setIcon(getDialogIcon())
				.setPositiveButton(getPositiveButtonText(), this)
				.setNegativeButton(getNegativeButtonText(), this);

		View contentView = onCreateDialogView();
		if (contentView != null) {
			onBindDialogView(contentView);
			mBuilder.setView(contentView);
		}
		onPrepareDialogBuilder(mBuilder);

		final Dialog dialog = mBuilder.create();

		if (state != null) {
			dialog.onRestoreInstanceState(state);
		}
		// requires IME eg. for edit text, etc
		if (needInputMethod()) {
			requestInputMethod(dialog);
		}
		// add shown listener
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			// Runs after show(): the message view is inserted first, theming then covers the new
			// view, and the listener sees the final layout.
			@Keep
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// pass fix msg
				hijackMessage(dialog, getDialogMessage());
				themize(dialog);
				onDialogShown(dialog);
			}
		});

		// Stored before show(), so getDialog() in onClickInternal sees this dialog, and
		// onDialogClosed receives it through onDismiss.
		dialog.setOnDismissListener(this);
		// Stored before show(), so getDialog() in onClickInternal sees this dialog; onDialogClosed
		// receives it through onDismiss.
		setDialog(dialog);
		// add created listener
		onDialogCreated(dialog);
		// show
		dialog.show();
	}

	/**
	 * returns true if needs an IME to be available to work
	 * 
	 * @return
	 */
	protected boolean needInputMethod() {
		// Subclasses return true to make showDialog request an always-visible soft keyboard for
		// the dialog window.
		return false;
	}

	private void requestInputMethod(Dialog dialog) {
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
	}

	@Keep
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// An Integer default such as 5 is passed to ListPreference as "5", since the superclass
		// expects a String; other defaults pass through unchanged.
		super.onSetInitialValue(
				restoreValue,
				(defaultValue != null && Integer.class.isAssignableFrom(defaultValue.getClass())) ? String
						.valueOf(defaultValue) : defaultValue);
	}

	@Keep
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		onDialogBindView(view);
	}

	/**
	 * Called from showDialog before setDialog, so the dialog handed to the listener is whatever
	 * getDialog() holds at that moment, not the dialog being built.
	 */
	@Keep
	private void onDialogBindView(View view) {
		if (_onDialogListener != null) {
			Dialog dialog = getDialog();
			_onDialogListener.onDialogViewBind(dialog, view);
		}
	}

	@Keep
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		onDialogBuilderPrepare(builder);
	}

	@Keep
	private void onDialogBuilderPrepare(AlertDialog.Builder builder) {
		if (_onDialogListener != null) {
			_onDialogListener.onDialogBuilderPrepare(builder);
		}
	}

	@Keep
	@Override
	protected View onCreateDialogView() {
		View v = super.onCreateDialogView();
		// Gives the dialog's content view the settings background; skipped when settings are
		// absent or not initialized.
		if (v != null && _settings != null && _settings.isInitialized()) {
			Drawable d = _settings.getBackgroundDrawable(true);
			v.setBackground(d);
		}
		return v;
	}

	@Keep
	private void onClickInternal() {
		Dialog dialog = getDialog();
		// Only opens a new dialog when none exists or the current one is hidden, so repeated
		// clicks do not stack dialogs.
		if (dialog == null || (!dialog.isShowing())) {
			showDialog(null);
		}
	}

	@Keep
	public CharSequence getNeutralButtonText() {
		return _neutralButtonText;
	}

	/**
	 * Turns each Integer into its text, e.g. {1, 5} into {"1", "5"}; a null array gives an empty
	 * list, and a null element becomes "null".
	 */
	@Keep
	public void setEntryValues(Integer[] entryVal) {
		String[] entryValuesString = new String[entryVal != null ? entryVal.length
				: 0];
		int i = 0;
		for (String valString : entryValuesString) {
			entryValuesString[i] = String.valueOf(entryVal[i++]);
		}
		setEntryValues(entryValuesString);
	}

	/**
	 * Parses the displayed entry text, not the stored value: an entry "10" gives 10, while "Ten"
	 * or no entry gives null.
	 */
	@Keep
	public Integer getEntryAsIntOrNull() {
		CharSequence entry = getEntry();
		String entryAsString = (entry != null ? entry.toString() : null);
		return getAsInt(entryAsString,null);
	}

	/**
	 * Uses the inherited mPreferenceChanged flag when reflection returns one. Otherwise it
	 * compares the entry value at the clicked index with the current value. For example, values
	 * {"1","2"}, index 1 and current value "1" give true, and an index out of range gives false.
	 */
	@Keep
	protected Boolean preferencesChanged() {
		Boolean changed = (Boolean) ReflectionsBase.getFromClassObjectRecursiveUnchecked(this,
				M_PREFERENCE_CHANGED_FIELD_NAME);
		if (changed != null) {
			return changed;
		}
		Integer index = ReflectionsBase.getFromClassObjectForRecursively(this,
				"mClickedDialogEntryIndex", int.class);
		CharSequence[] entryValues = getEntryValues();
		if (index == null || entryValues == null || index < 0 || index >= entryValues.length
				|| entryValues[index] == null) {
			return false;
		}
		return !entryValues[index].toString().equals(getValue());
	}
	/**
	 * Collects the result before calling the superclass, because ListPreference may store the
	 * clicked value there, and after that the changed check would compare the value with itself.
	 */
	@Keep
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		Boolean wasChanged = preferencesChanged();
		boolean changed = (wasChanged == null) ? false : wasChanged;
		Integer index = ReflectionsBase.getFromClassObjectForRecursively(this,
				"mClickedDialogEntryIndex", int.class);
		index = (index != null) ? index : -1;
		CharSequence[] entryValues = getEntryValues();

		// An index of -1, or one at or past the array length, gives a null clicked value; with 3
		// values, index 2 gives the third value.
		String clickedValue = ((entryValues != null && entryValues.length > index && index > -1) ? entryValues[index]
				.toString() : null);
		// Prefers the dialog that onDismiss received, because getDialog() may already be cleared
		// during dismissal.
		Dialog closedDialog = (_dismissingDialog != null) ? _dismissingDialog : getDialog();
		if (positiveResult) {
			onDialogClosed(closedDialog, clickedValue,
					changed);
		} else {
			onDialogCanceled(closedDialog, clickedValue, changed);
		}
		super.onDialogClosed(positiveResult);
	}

	@Keep
	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}

	/**
	 * Keeps the dismissed dialog available for onDialogClosed during the superclass call; the
	 * finally block clears it even if that call throws.
	 */
	@Keep
	@Override
	public void onDismiss(DialogInterface dialog) {
		_dismissingDialog = (dialog instanceof Dialog) ? (Dialog) dialog : null;
		try {
			super.onDismiss(dialog);
		} finally {
			_dismissingDialog = null;
		}
	}

	// listeners 

	@Keep
	public void setDialogListener(IOnDialog justDialogs) {
		// Receives every IOnDialog callback: builder prepare, view bind, created, shown, and then
		// closed or canceled.
		this._onDialogListener = justDialogs;
	}
	@Keep
	protected void onDialogShown(Dialog dialog) {
		if (_onDialogListener != null) {
			_onDialogListener.onDialogShown(this, dialog);
		}
	}

	@Keep
	protected void onDialogCreated(Dialog dialog) {
		if (_onDialogListener != null) {
			_onDialogListener.onDialogCreated(this, dialog);
		}
	}

	@Keep
	protected void onDialogClosed(Dialog dialog, Object newValues,
			boolean hasChanged) {
		if (_onDialogListener != null) {
			_onDialogListener.onDialogClosed(this, dialog, newValues,
					hasChanged);
		}
	}

	@Keep
	protected void onDialogCanceled(Dialog dialog, Object newValues,
			boolean hasChanged) {
		if (_onDialogListener != null) {
			_onDialogListener
					.onDialogCanceled(this, dialog, newValues, hasChanged);
		}
	}

	/**
	 * Takes the settings background drawable and text colour, and replaces both with the theme's
	 * background ExDrawable when the theme has one. The drawable is set on the window, and the
	 * colour is then pushed to CheckedTextView rows found from the decor's root view.
	 */
	protected void applyTheme(Dialog dialog, ISettings settings) {
		if (dialog != null && settings != null && settings.isInitialized()) {
			Drawable d = settings.getBackgroundDrawable(true);
			int color = settings.getBackgroundTextColor();

			ITheme theme = settings.getTheme();

			if (theme != null) {
				IExtDrawable bExDrawable = theme.getBackgroundExDrawable();
				if (bExDrawable != null) {
					d = bExDrawable.getDrawableMutableCopy();
					color = bExDrawable.getBoundedColor();
				}
			} 
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(d);
			}
			/**
			 * push to inner views with own and custom themes
			 */
			View v = (window != null) ? window.getDecorView() : null;
			// The traversal gets a ViewGroup only when the root view is one; otherwise null is
			// passed.
			v = (v != null) ? v.getRootView() : null;
			
			ViewGroup vg = null;
			if(v != null && ViewGroup.class.isAssignableFrom(v.getClass())) {
				 vg = (ViewGroup) v;
			}
			final int finalColor = color;
			UtilsViewsBase.onTraversal(vg, new UtilsViewsBase.IOnChild<View>() {

				@Keep
				@Override
				public void onViewGroup(ViewGroup parent) {
					// just let see (do not propagate to all!!!)
					
				}

				@Keep
				@Override
				public void onView(View view, ViewGroup parent) {
					// Only CheckedTextView items, the list rows, get the colour; group callbacks
					// deliberately do nothing.
					if(view != null && CheckedTextView.class.isAssignableFrom(view.getClass())) {
						CheckedTextView checkBox = (CheckedTextView) view;
						checkBox.setTextColor(finalColor);
					}
					
				}
			});

		}
	}

	/**
	 * Runs from the show listener, when the window and its views exist.
	 */
	protected void themize(Dialog dialog) {
		applyTheme(dialog, _settings);
		if (dialog != null && _settings != null && _settings.isInitialized()) {
		}
	}

	/**
	 * Looks up the window's content FrameLayout, then the view with TOP_PANEL_VIEW_ID inside it.
	 * Only when that view is a LinearLayout is a message TextView added. A null message, a missing
	 * view or a different view type leaves the dialog untouched.
	 */
	private void hijackMessage(Dialog dialog, CharSequence dialogMessage) {
		if (dialogMessage != null && dialog != null) {
			ViewGroup llContent = null;
			Window win = dialog.getWindow();
			View v = (win != null) ? win.getDecorView() : null;
			if (v != null) {
				v = v.findViewById(CONTENT_VIEW_ID);
				if (v != null
						&& FrameLayout.class.isAssignableFrom(v.getClass())) {
					FrameLayout layout = (FrameLayout) v;
					v = layout.findViewById(TOP_PANEL_VIEW_ID);
					if (v != null
							&& LinearLayout.class.isAssignableFrom(v.getClass())) {
						llContent = (LinearLayout) v;
						ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						addMessageView(llContent, lp, dialogMessage);
					}

				}
			}

		}
	}

	/**
	 * Appends the text at the end of the panel in white, with padding in pixels of 20 horizontally
	 * and 10 vertically.
	 */
	private void addMessageView(ViewGroup llContent,ViewGroup.LayoutParams layoutParams, CharSequence dialogMessage) {
		if (llContent != null) {
			TextView textView = new TextView(
					llContent.getContext());
			textView.setLayoutParams(layoutParams);
			textView.setText(dialogMessage);
			textView.setTextColor(Color.WHITE);
			textView.setPadding(20, 10, 20, 10);
			llContent.addView(textView);
		}

	}

	/**
	 * No-op implementation of IOnDialog; subclasses override only the callbacks they need.
	 */
	@Keep
	public static class OnDialog implements IOnDialog {

		@Keep
		@Override
		public void onDialogCreated(Preference preference, Dialog dialog) {
		}

		@Keep
		@Override
		public void onDialogShown(Preference preference, Dialog dialog) {
		}

		@Keep
		@Override
		public void onDialogClosed(Preference preference, Dialog dialog,
				Object newValues, boolean preferencesChanged) {
		}

		@Keep
		@Override
		public void onDialogViewBind(Dialog dialog, View view) {
		}

		@Keep
		@Override
		public void onDialogBuilderPrepare(AlertDialog.Builder builder) {

		}

		@Keep
		@Override
		public void onDialogCanceled(Preference preference,
				Dialog dialog, Object newValues, boolean hasChanged) {
		}

	}

	/**
	 * Optional listener; every hook checks it for null, so callbacks are simply skipped when none
	 * is set.
	 */
	IOnDialog _onDialogListener;

	/**
	 * Callback contract for the dialog lifecycle; builder prepare and view bind happen before
	 * creation, and closed or canceled happen on dismissal.
	 */
	@Keep
	public interface IOnDialog {
		@Keep
		public void onDialogCreated(Preference preference, Dialog dialog);

		@Keep
		public void onDialogShown(Preference preference, Dialog dialog);

		@Keep
		public void onDialogClosed(Preference preference, Dialog dialog,
				Object newValues, boolean preferencesChanged);

		@Keep
		public void onDialogCanceled(Preference preference,
				Dialog dialog, Object newValues, boolean hasChanged);

		@Keep
		public void onDialogViewBind(Dialog dialog, View view);

		@Keep
		public void onDialogBuilderPrepare(AlertDialog.Builder builder);
	}

}
