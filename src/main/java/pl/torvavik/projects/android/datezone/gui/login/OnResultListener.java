package pl.torvavik.projects.android.datezone.gui.login;

/**
 * Single callback receiving the FacebookUser of a sign-in attempt (null when it failed).
 */
public interface OnResultListener {
	void onResult(FacebookUser user);
}
