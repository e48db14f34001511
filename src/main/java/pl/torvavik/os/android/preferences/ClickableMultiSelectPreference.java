/*
 * Extends the framework's multi-select list preference so that its dialog is built here instead of
 * by the superclass. showDialog builds an AlertDialog with positive, negative and an extra neutral
 * "invert" button, stores it in the superclass through reflection, and shows it. The builder step,
 * the view bind, creation, showing and closing are passed to one optional IOnDialog listener. When
 * shown, the dialog gets an inserted message view and is themed from an ISettings instance.
 * Closing reads the superclass's pending values and change flag by reflection, and a neutral click
 * stores the complement of the selection and reopens the dialog.
 */
package pl.torvavik.os.android.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ch.qos.logback.classic.Logger;

import java.util.Set;

import pl.torvavik.base.android.utils.views.UtilsViewsBase.IOnChild;
import pl.torvavik.base.android.views.TextView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.conversions.UtilsPrimitive;
import pl.torvavik.base.common.utils.sets.SetManipulation;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;

import static pl.torvavik.base.android.utils.views.UtilsViewsBase.onTraversal;
import static pl.torvavik.base.common.utils.reflections.ReflectionsBase.getFromClassObjectRecursiveUnchecked;
import static pl.torvavik.base.common.utils.reflections.ReflectionsBase.setRecursive;
import static pl.torvavik.base.common.utils.reflections.UtilsReflections.invokeMethodOrNull;

@Keep
public class ClickableMultiSelectPreference extends MultiSelectListPreference {


	private static Logger getRootLogger() {
		return DLogger.get().getRootLogger();
	}


	/**
	 * Call order within showDialog is onDialogViewBind, then onDialogBuilderPrepare, then
	 * onDialogCreated, and later onDialogShown from the show listener; on close a positive result
	 * reports onDialogClosed, a non-neutral negative result reports onDialogCanceled, and a
	 * neutral click reports neither.
	 */
	@Keep
	public static interface IOnDialog {
		@Keep
		void onDialogCreated(Preference preference,
				Dialog dialog);
		@Keep
		void onDialogShown(Preference preference,
				Dialog dialog);

		/***
		 *
		 * @param newValues - newValues are typically Set<String> but are typed as Object
		 */
		@Keep
		void onDialogClosed(Preference preference,
				Dialog dialog, Object newValues,
				boolean preferencesChanged);

		@Keep
		void onDialogViewBind(Dialog dialog, View view);

		@Keep
		void onDialogBuilderPrepare(AlertDialog.Builder builder);

		@Keep
		void onDialogCanceled(Preference preference,
				Dialog dialog, Object newValues, boolean preferencesChanged);
	}

	/**
	 * Every callback is an empty body, so a listener can extend this class and override only the
	 * callbacks it needs.
	 */
	@Keep
	public static class OnDialog implements IOnDialog {

		@Override
		@Keep
		public void onDialogCreated(Preference preference,
				Dialog dialog) {

		}

		@Override
		@Keep
		public void onDialogShown(Preference preference,
				Dialog dialog) {

		}

		@Override
		@Keep
		public void onDialogClosed(Preference preference,
				Dialog dialog, Object newValues,
				boolean preferencesChanged) {

		}

		@Override
		@Keep
		public void onDialogViewBind(Dialog dialog, View view) {

		}

		@Override
		@Keep
		public void onDialogBuilderPrepare(AlertDialog.Builder builder) {

		}

		@Override
		@Keep
		public void onDialogCanceled(Preference preference,
				Dialog dialog, Object newValues, boolean preferencesChanged) {

		}
	}

	/**
	 * Field names that the accessors below look up by reflection on this object; they must match
	 * the inherited field names exactly.
	 */
	private static final String M_PREFERENCE_CHANGED_FIELD_NAME = "mPreferenceChanged";
	private static final String M_NEW_VALUES_FIELD_NAME = "mNewValues";
	private static final String M_DIALOG_FIELD_NAME = "mDialog";
	private static final String M_WHICH_CLICKED = "mWhichButtonClicked";
	//internal framework view ids
	private static final int PAREN_PANEL_VIEW_ID = 0x01020322;
	/**
	 * hijackMessage looks this id up inside the content frame and appends the message text only
	 * when it resolves to a LinearLayout.
	 */
	private static final int TOP_PANEL_VIEW_ID = 0x01020323;

	private static final int CUSTOM_PANEL_VIEW_ID = 0x0102032c;



	private static final int CONTENT_VIEW_ID = android.R.id.content;

	private static final int CUSTOM_VIEW_ID = android.R.id.custom;

	/**
	 * Theme source for applyTheme; while it is null or not initialized, dialogs are shown
	 * unthemed.
	 */
	private ISettings _settings;
	/**
	 * Set only while onDismiss runs the superclass dismiss handling, so onDialogClosed can report
	 * the dialog being dismissed even if getDialog no longer returns it.
	 */
	private Dialog _dismissingDialog;

	@Keep
	public void setSettings(ISettings settings) {
		this._settings = settings;
	}

	/**
	 * May return null; onDialogClosed treats a null result as unchanged.
	 */
	@Keep
	protected Boolean preferencesChanged(){
		return (Boolean)
				getFromClassObjectRecursiveUnchecked(
				this,M_PREFERENCE_CHANGED_FIELD_NAME);
	}

	/**
	 * Returns the selection being edited in the dialog, read from the inherited pending-values
	 * field; the cast is unchecked.
	 */
	@Keep
	protected Set<String> getNewValues(){

		return (Set<String>)getFromClassObjectRecursiveUnchecked(
				this,M_NEW_VALUES_FIELD_NAME
		);
	}


	/**
	 * Needed because showDialog here replaces the superclass's dialog creation, so getDialog and
	 * the superclass dismiss handling see the dialog built here.
	 */
	@Keep
	protected void setDialog(Dialog dialog){
		setRecursive(this,M_DIALOG_FIELD_NAME,dialog);
	}

	/**
	 * showDialog resets this to BUTTON_NEGATIVE before each show, and the superclass onClick then
	 * overwrites it with the pressed button.
	 */
	@Keep
	protected void setWhichButtonClicked(int val){
		setRecursive(this,M_WHICH_CLICKED,val);
	}

	@Keep
	protected int getWhichButtonClicked(){
		// The -1 fallback never equals BUTTON_NEUTRAL (-3), so an unreadable field takes the
		// cancel path in onDialogClosed.
		return UtilsPrimitive.unwrapAsIntPrim(
		getFromClassObjectRecursiveUnchecked(
				this,M_WHICH_CLICKED),-1
		);
	}


	@TargetApi(21)
	@RequiresApi(21)
	public ClickableMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context,attrs,defStyleAttr,defStyleRes);
	}

	@TargetApi(21)
	@RequiresApi(21)
	public ClickableMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs,defStyleAttr,0);
	}

	public ClickableMultiSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs,0,0);
	}

	private CharSequence _neutralButtonText;

	private void init(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {

		// The literal label is used only when no context is given; otherwise the string resource
		// supplies it.
		_neutralButtonText =
				context != null?
						context.getResources().
								getString(R.string.invert):"invert";
	}

	@Keep
	public ClickableMultiSelectPreference(Context context) {
		    this(context, (AttributeSet)null);
	}


	@Override
	@Keep
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		//a restore of the persisted values (its default is null) and Set defaults are passed on
		if(restoreValue
		   || defaultValue!=null
		   && Set.class.isAssignableFrom(
				   defaultValue.getClass())){
			// When not restoring and the default is null or not a Set, nothing is initialized
			// here.
			super.onSetInitialValue(restoreValue,defaultValue);
		}
	}

	@Keep
	public void setDefaultValue(Set<String> def) {
		super.setDefaultValue(def);
	}

	@Override
	@Keep
	public final void setDefaultValue(Object defaultValue) {
		// Any default that is not a Set, null included, throws instead of being stored, and the
		// method is final so subclasses cannot drop this check.
		if(defaultValue!=null
				   && Set.class.isAssignableFrom(
				defaultValue.getClass())){
			// The cast selects the Set<String> overload, which calls the superclass directly, so
			// this call does not recurse.
			setDefaultValue((Set<String>) defaultValue);
		}else{
			throw new UnsupportedOperationException(
					"Can only set Set<String> as default value!!! " +
							"Use setDefaultValue(Set<String>)");
		}
	}



	@Override
	@Keep
	public void setValues(Set<String> values) {
		super.setValues(values);
	}

	@Override
	@Keep
	public void onActivityDestroy() {
		super.onActivityDestroy();
	}

	@Keep
	public IOnDialog getOnDialogListener() {
		return _onDialogListener;
	}
	@Keep
	public void setDialogListener(IOnDialog listener) {
		this._onDialogListener = listener;
	}

	/**
	 * Single listener slot: setDialogListener replaces any previous listener, and null turns every
	 * callback off.
	 */
	private IOnDialog _onDialogListener;

	@Keep
	protected void onDialogCreated(Dialog dialog) {
		if(_onDialogListener!=null) {
			_onDialogListener.onDialogCreated(this,
					dialog);
		}
	}
	@Keep
	protected void themize(Dialog dialog) {
		// Runs from the show listener after hijackMessage, using the settings last passed to
		// setSettings.
		applyTheme(dialog, _settings);
		if(dialog!=null
		   && _settings!=null
		   && _settings.isInitialized()){
		}
	}

	/**
	 * Puts the dialog message into the window as an extra text view at the end of the top panel,
	 * because the builder in showDialog never calls setMessage. Each lookup stops silently when a
	 * view is missing or has an unexpected type, so a layout without that panel shows no message.
	 */
	private void hijackMessage(Dialog dialog, CharSequence dialogMessage) {
		if(dialogMessage!=null && dialog!=null) {
			Window window = dialog.getWindow();
			View decorView = window!=null?window.getDecorView():null;
			if(decorView!=null) {
				View contentVew = decorView.findViewById(
					CONTENT_VIEW_ID
				);
				if(contentVew!=null && FrameLayout.class.isAssignableFrom(contentVew.getClass())) {
					View lContent = ((FrameLayout)contentVew).findViewById(
							TOP_PANEL_VIEW_ID
					);
					if(lContent!=null && LinearLayout.class.isAssignableFrom(lContent.getClass())) {
						LinearLayout.LayoutParams lp =
								new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
						);
						addMessageView((LinearLayout) lContent, lp,dialogMessage);
					}
				}
			}
		}
	}

	private void addMessageView(ViewGroup llContent,ViewGroup.LayoutParams layoutParams,CharSequence dialogMessage ) {
		TextView textView = new TextView(llContent.getContext());
		textView.setLayoutParams(layoutParams);
		textView.setText(dialogMessage);
		textView.setTextColor(Color.WHITE);
		// Padding is in pixels and the white color is fixed, independent of the colors applyTheme
		// picks.
		textView.setPadding(20,10,20,10);
		llContent.addView(textView);
	}

	@Keep
	protected void onDialogShown(Dialog dialog) {
		if(_onDialogListener!=null) {
			_onDialogListener.onDialogShown(this,
					dialog);
		}
	}

	@Keep
	protected void applyTheme(Dialog dialog, ISettings mSettings) {


		// Background and text color come from the settings, but a theme with an extended drawable
		// overrides both with a mutable copy of that drawable and its bound color.
		if(dialog!=null
		   && mSettings!=null
		   && mSettings.isInitialized()) {
			Drawable finalBackgound =
					mSettings.getBackgroundDrawable(true);
			int finalTextColor = mSettings.getBackgroundTextColor();

			ITheme theme = mSettings.getTheme();
			if (theme != null) {

				IExtDrawable backExDraw = theme.getBackgroundExDrawable();

				if (backExDraw != null) {
					finalBackgound = backExDraw.getDrawableMutableCopy();
					finalTextColor = backExDraw.getBoundedColor();
				}
			}
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(finalBackgound);
			}


			// Without a window, rootG also ends up null, and no background is set.
			View decorView = window != null ? window.getDecorView() : null;
			View root = decorView != null ? decorView.getRootView() : null;
			ViewGroup rootG =
					root != null && ViewGroup.class.isAssignableFrom(root.getClass()) ?
							(ViewGroup) root : null;

			// Copied into a final local so the anonymous visitor below can capture it.
			final int finalTextColor1 = finalTextColor;

			onTraversal(rootG, new IOnChild<View>() {
				@Override
				@Keep
				public void onViewGroup(ViewGroup viewGroup) {

				}


				@Override
				@Keep
				public void onView(View view, ViewGroup parent) {
					// Only CheckedTextView descendants get the theme color; other text views keep
					// their own color.
					if(view!=null
							   && CheckedTextView.class.isAssignableFrom(
							view.getClass())) {

						CheckedTextView checkBox = (CheckedTextView) view;


						checkBox.setTextColor(finalTextColor1);


					}
				}
			});
		}
	}

	@Override
	@Keep
	protected void onDialogClosed(boolean positiveResult) {
		// The change flag and pending values are read before the superclass call at the end, which
		// handles the close with them.
		Boolean changed = preferencesChanged();
		boolean hasChanged = changed != null && changed;
		Set<String> newValues = getNewValues();
		// Inside onDismiss the captured dialog is reported, because getDialog may already have
		// been cleared by the superclass dismiss handling.
		Dialog dialog = (_dismissingDialog != null) ? _dismissingDialog : getDialog();
		if (positiveResult) {
			onDialogClosed(dialog,
					newValues,
					hasChanged);
		} else {
			// Neutral inverts the selection, stores it with setValues once the change listener
			// accepts it, and reopens the dialog. It returns before super and before the listener
			// callbacks, so the dialog is neither reported as closed nor canceled.
			if(getWhichButtonClicked() == DialogInterface.BUTTON_NEUTRAL) {
				// With entry values {a, b, c} and a and c selected, the stored set becomes {b}.
				Set<String> entrySet =
						reversedValues(getEntryValues(), newValues);
				if(callChangeListener(entrySet)) {
					setValues(entrySet);
				}
				// The closing dialog is no longer showing, so onClick opens a new one; if the
				// change listener rejected the set, it opens with the values stored before.
				onClick();
				return;

			}else{
				onDialogCanceled(dialog,
						newValues,
						hasChanged);
			}
		}
		// Reached on positive and plain negative closes only; the superclass then handles the
		// positive result and the pending values.
		super.onDialogClosed(positiveResult);
	}

	/**
	 * Returns the entry values that are not in newValues, the complement of the selection; for
	 * example, entries {x, y, z} with selection {y} give {x, z}. Selected values that are not
	 * entries are ignored, duplicate entries collapse, and a null newValues leaves the full entry
	 * set.
	 */
	@Keep
	protected Set<String> reversedValues(CharSequence[] entriesValues, Set<String> newValues) {
		// entry values may be a plain CharSequence[] (e.g. from resources), so copy them as strings
		String[] sr = null;
		if(entriesValues!=null){
			sr = new String[entriesValues.length];
			for(int i = 0; i < entriesValues.length; i++){
				sr[i] = entriesValues[i]!=null ? entriesValues[i].toString() : null;
			}
		}
		Set<String> entrySet =  SetManipulation.toSet(
				sr
		);
		if(entrySet!=null && newValues!=null){
			entrySet.removeAll(newValues);
		}
		return entrySet;
	}


	@Keep
	private void onDialogClosed(Dialog dialog, Object mNewValues, boolean hasChanged) {
		if(_onDialogListener!=null) {
			_onDialogListener.onDialogClosed(this,
					dialog,
					mNewValues,
					hasChanged);
		}
	}

	@Keep
	private void onDialogCanceled(Dialog dialog, Object mNewValues, boolean hasChanged) {
		if(_onDialogListener!=null) {
			_onDialogListener.onDialogCanceled(this,
					dialog,
					mNewValues,
					hasChanged);
		}
	}


	@Override
	@Keep
	protected void onBindDialogView(View view) {
		// Superclass binding runs first, so the listener receives the view after it.
		super.onBindDialogView(view);
		onDialogBindView(view);
	}
	@Keep
	private void onDialogBindView(View view) {
		if(_onDialogListener!=null) {
			// During showDialog the view is bound before setDialog runs, so this is not yet the
			// dialog being built.
			Dialog dialog = getDialog();
			_onDialogListener.onDialogViewBind(dialog,
					view);
		}
	}

	@Override
	@Keep
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The superclass sets up the multi-choice items first; the listener can then adjust the
		// builder before create.
		super.onPrepareDialogBuilder(builder);
		onDialogBuilderPrepare(builder);
	}
	@Keep
	private void onDialogBuilderPrepare(AlertDialog.Builder builder) {
		if(_onDialogListener!=null) {
			_onDialogListener.onDialogBuilderPrepare(builder);
		}
	}

	@Override
	@Keep
	protected void onClick() {
		onClickInternal();
	}
	@Keep
	private void onClickInternal() {
		Dialog dialog = getDialog();
		// Ignores clicks while this preference's dialog is showing, so repeated taps cannot stack
		// two dialogs.
		if(dialog!=null && dialog.isShowing()){
			return;
		}else {
			showDialog(null);

		}
	}

	@Keep
	public CharSequence getNeutralButtonText() {
		return _neutralButtonText;
	}

	@Override
	@Keep
	protected void showDialog(Bundle state) {
		Context context = getContext();

		// Reset before every show so that a dismissal with no button press, such as the back key,
		// is handled as a cancel instead of repeating the last button.
		setWhichButtonClicked(DialogInterface.BUTTON_NEGATIVE);

		// This preference handles all three buttons through onClick(DialogInterface, int).
		AlertDialog.Builder mbuilder = new AlertDialog.
			Builder(context)
				.
			setTitle(getDialogTitle())
				.
			setIcon(getDialogIcon())
				.
			setPositiveButton(getPositiveButtonText(), this)
				.
			setNegativeButton(getNegativeButtonText(), this)
				.
			setNeutralButton(getNeutralButtonText(), this)
		;		//set neutral button

		// A null content view skips binding, so onDialogViewBind is not called then.
		View contentView = onCreateDialogView();
		if (contentView != null) {
			onBindDialogView(contentView);
			mbuilder.setView(contentView);
		}
		onPrepareDialogBuilder(mbuilder);
		// Registered as the framework's showDialog does (the method is hidden), so the host's
		// destroy dismisses a dialog still open; the framework's onDismiss unregisters it.
		invokeMethodOrNull(true, "registerOnActivityDestroyListener", getPreferenceManager(),
				new Class<?>[]{PreferenceManager.OnActivityDestroyListener.class}, new Object[]{this});

		Dialog mDialog = mbuilder.create();
		// onClickInternal always passes null, so state is restored only when a caller passes a
		// saved bundle.
		if (state != null) {
			mDialog.onRestoreInstanceState(state);
		}
		if (needInputMethod()) {
			requestInputMethod(mDialog);
		}

		// Runs once the window's views exist, which hijackMessage and applyTheme need in order to
		// find the panel and the checked rows.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			@Keep
			public void onShow(DialogInterface dialog) {
				hijackMessage(mDialog,
						getDialogMessage());
				themize(mDialog);

				onDialogShown(mDialog);
			}
		});

		// Dismissal goes through this preference's onDismiss, which drives onDialogClosed in the
		// superclass.
		mDialog.setOnDismissListener(this);

		// The dialog is stored in the superclass before the listener and before show(), so
		// getDialog() returns it inside the callbacks; onDialogClosed receives it through onDismiss.
		setDialog(mDialog);
		onDialogCreated(mDialog);
		mDialog.show();
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}

	@Override
	protected void notifyHierarchyChanged() {
		super.notifyHierarchyChanged();
	}

	@Override
	public void notifyDependencyChange(boolean disableDependents) {
		super.notifyDependencyChange(disableDependents);
	}

	@Override
	@Keep
	public void onClick(DialogInterface dialog, int which) {
		// The superclass records the pressed button into the field that getWhichButtonClicked
		// reads.
		super.onClick(dialog, which);
	}

	@Override
	@Keep
	public void onDismiss(DialogInterface dialog) {
		_dismissingDialog = (dialog instanceof Dialog) ? (Dialog) dialog : null;
		try {
			// The finally clears the captured dialog even if the close handling throws.
			super.onDismiss(dialog);
		} finally {
			_dismissingDialog = null;
		}
	}

	/**
	 * Subclasses return true to force the soft keyboard visible when the dialog opens.
	 */
	protected boolean needInputMethod() {
		return  false;
	}
	private void requestInputMethod(Dialog mDialog) {
		Window window = mDialog != null ? mDialog.getWindow() : null;
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}



	@SuppressLint("NewApi")
	@Keep
	public void onPublicClick(PreferenceManager manager) {
		onPublicClick(manager,null);
	}

	/**
	 * Opens the dialog without a preference screen by attaching the manager first. When
	 * initialValues is given, it replaces the stored values before the dialog reads them. A null
	 * manager only logs an error, and no dialog opens.
	 */
	@Keep
	public void onPublicClick(PreferenceManager manager,
							  Set<String> initialValues) {
		if(manager!=null){
			onAttachedToHierarchy(manager);
			if(initialValues!=null){
				setValues(initialValues);
			}

			onClick();
		}else{
			getRootLogger().error(
					" ClickableMultiPreference:{} failed call attach PreferenceManager as it is null!",
					StackTraceInfo.getCurrentMethodName()
			);
		}
	}
	
}
