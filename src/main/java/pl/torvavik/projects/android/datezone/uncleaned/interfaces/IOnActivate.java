package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;

@Keep public interface IOnActivate {
	/**
	 * get settings needed to launch activations
	 * @return interface to settings
	 */
	ISettings getSettings();

	/**
	 * called when activation is done with given activation
	 * @param report activation
	 */
	void onActivationDone(IActivation report);


	/**
	 * get the context needed for activations
	 * @return context
	 */
	Context getActivationContext();

}
