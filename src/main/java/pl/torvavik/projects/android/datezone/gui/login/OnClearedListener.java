/*
 * Callback reporting, as one boolean, whether a clear succeeded.
 */
package pl.torvavik.projects.android.datezone.gui.login;

public interface OnClearedListener {
	void cleared(boolean cleared);
}
