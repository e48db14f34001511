/*
 * A preference category whose header view can take the toolbar look of the current theme. The
 * styling is applied only when the "S-D" state from Settings is on. Subclasses get an
 * onAddPreference hook that runs before each child is added.
 */
package pl.torvavik.os.android.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.common.settings.Settings;

public class SettingsThemedPreferenceCategory extends PreferenceCategory {

	private ISettings _settings;

	public SettingsThemedPreferenceCategory(Context context,
			ISettings settingsResult) {
		super(context);
		this._settings = settingsResult;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		// With this state off, the header keeps the default look from the superclass.
		final boolean useSuperView = Settings.getState("S-D");
		if(useSuperView) {
			ITheme theme = (_settings != null && _settings.isInitialized()) ? _settings
					.getTheme() : null;
			IExtDrawable tExDrawable = (theme != null) ? theme
					.getToolbarExDrawable() : null;
			Drawable d = (tExDrawable != null) ? tExDrawable
					.getDrawableMutableCopy() : null;
	
			if (v != null) {
				v.setBackground(d);
				int background = (tExDrawable != null) ? tExDrawable
						.getBoundedColor() : 0;
				if (TextView.class.isAssignableFrom(v.getClass())) {
					TextView textView = (TextView) v;
	
					// A colour of 0 is taken to mean none, so the text colour is changed only for
					// a non-zero bounded colour and only when the root view is a TextView.
					if (background != 0) {
						textView.setTextColor(background);
					}
				}
			}
		}

		return v;
	}

	/**
	 * The hook runs before the superclass adds the child, so a subclass can adjust the preference
	 * first.
	 */
	@Override
	public boolean addPreference(Preference preference) {
		onAddPreference(preference);
		return super.addPreference(preference);
	}

	protected void onAddPreference(Preference preference) {
		
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
	}

	
	
}
