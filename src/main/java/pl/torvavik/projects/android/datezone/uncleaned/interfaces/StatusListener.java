/*
 * Single callback that passes a boolean status.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

public interface StatusListener {
	void IsSetStatus(boolean status);
}
