/*
 * Single no-argument callback, onOut, with no return value.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

public interface OutListener{
	void onOut();
}
