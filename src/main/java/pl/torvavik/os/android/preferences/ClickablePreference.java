/*
 * Plain preference that can be clicked from code. onPublicClick attaches a PreferenceManager and
 * then runs performClick, which calls onClick, offers the click to the click listener, and starts
 * the preference's intent when there is no listener or the listener returns false. With a null
 * manager it only logs an error.
 */
package pl.torvavik.os.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.annotations.HiddenOverride;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.ISettings;

public class ClickablePreference extends Preference {

	private static Logger getRootLogger() {
		return DLogger.get().getRootLogger();
	}

	public ClickablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ClickablePreference(Context context, AttributeSet attrs) {
		// The default style is looked up by name among the platform's internal attributes, not
		// referenced directly.
		this(context, attrs, UtilsResources.getAndroidInternalInt("attr",
				"editTextPreferenceStyle"
				));
	}

	public ClickablePreference(Context context) {
		this(context,null);
	}

	@Override
	protected void onClick() {
		super.onClick();
	}

	@HiddenOverride
	public void performClick(PreferenceScreen mPreferenceScreen) {
		// Nothing runs while the preference is disabled. A listener that returns true consumes the
		// click, so the intent is not started.
		if (this.isEnabled()) {
			this.onClick();
			Preference.OnPreferenceClickListener mOnClickListener = this.getOnPreferenceClickListener();
			if (mOnClickListener == null || !mOnClickListener.onPreferenceClick(this)) {
				Intent mIntent = this.getIntent();
				if (mIntent != null) {
					Context context = this.getContext();
					context.startActivity(mIntent);
				}
			}
		}
	}

	private ISettings _settings;

	public void onPublicClick(PreferenceManager manager) {
		onPublicClick(manager, AsciiStrings.STRING_EMPTY);
	}

	public void onPublicClick(PreferenceManager manager,
							  String value) {
		if(manager!=null){

			// Attached before performClick, so the preference has a manager and its context when
			// the click handling runs.
			onAttachedToHierarchy(manager);
			if(value!=null && !value.isEmpty()){
			}
			performClick(null);
		}else{
			getRootLogger().error(
					"ClickablePreference:{} failed call attach PreferenceManager as it is null!",
					StackTraceInfo.getCurrentMethodName()
			);
		}
	}

	@Override
	public void onAttachedToHierarchy(PreferenceManager manager) {
		super.onAttachedToHierarchy(manager);
	}



	public void setSettings(ISettings settings) {
		this._settings = settings;
	}
}
