/*
 * Declares three callbacks for logout, logout-attempt and close-attempt events, each given a
 * Context, plus int codes, one of them the negative -1.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;

public interface AppLogoutListener extends AppListener {
	int APP_NOT_LOGGED = -1;
	int APP_CODE_21 = 21;
	int APP_CODE_2 = 2;
	int APP_CODE_3 = 3;
	int APP_CODE_31 = 31;
	int APP_CLOSE_ATTEMPT = 1;
	
	void onAppLogout(Context context);
	void onAppAttemptLogOut(Context context);
	void onAppAttemptClose(Context context);
}
