/*
 * Reads theme drawables from the default settings for a session-guarded preference activity. Each
 * context-taking getter walks settings, then theme, then the chosen drawable, and returns null as
 * soon as any link is null; otherwise it returns that drawable's asCopy(context). The no-argument
 * getBackground builds on the background getter, passing this activity as the context.
 */
package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.content.Context;
import android.graphics.drawable.Drawable;

import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;

/**
 * Abstract class with themes support
 */
public abstract class ThemedGuardedPreferenceActivity extends DefaultSessionActivityGuardedPreferenceActivity{

	/**
	 * Returns false unless a subclass overrides it.
	 */
	protected boolean applyTheme() {
		return false;
	}


	protected IExtDrawable getPrimary(Context context) {
		ISettings settings = getDefaultSettings();
		return settings!=null && settings.getTheme()!=null && settings.getTheme().getPrimExDrawable()!=null?settings.getTheme().getPrimExDrawable().asCopy(context):null;
	}

	protected IExtDrawable getSecondary(Context context) {
		ISettings settings = getDefaultSettings();
		return settings!=null && settings.getTheme()!=null && settings.getTheme().getSecExDrawable()!=null?settings.getTheme().getSecExDrawable().asCopy(context):null;
	}


	protected IExtDrawable getBackground(Context context) {
		ISettings settings = getDefaultSettings();
		return settings!=null && settings.getTheme()!=null && settings.getTheme().getBackgroundExDrawable()!=null?settings.getTheme().getBackgroundExDrawable().asCopy(context):null;
	}


	/**
	 * Null when any link in the settings, theme and background chain is missing; otherwise the
	 * result of getDrawableMutableCopy on the extended drawable.
	 */
	public Drawable getBackground() {
		IExtDrawable ext = getBackground(this);
		return ext!=null?ext.getDrawableMutableCopy(): null;
	}



}
