package pl.torvavik.projects.android.datezone.gui.login;

/**
 * Single callback receiving the AuthResult2 of an attempt.
 */
public interface OnResultListener {
	void onResult(AuthResult2 result2);
}
