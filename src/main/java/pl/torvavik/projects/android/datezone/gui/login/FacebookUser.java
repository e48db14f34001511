package pl.torvavik.projects.android.datezone.gui.login;

/**
 * The profile data a Facebook sign-in hands to its OnResultListener. Either value is null when the
 * user did not share it.
 */
public class FacebookUser {

	private final String _name;
	private final String _email;

	public FacebookUser(String name, String email) {
		_name = name;
		_email = email;
	}

	public String getName() {
		return _name;
	}

	public String getEmail() {
		return _email;
	}

	@Override
	public String toString() {
		return "FacebookUser{" + _name + "}";
	}
}
