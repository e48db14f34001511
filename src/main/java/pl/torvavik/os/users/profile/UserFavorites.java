/*
 * Contract for a user's favourite profiles, keyed by assigned user id, with entries of type F.
 * Entries are added from a name and an image source and can be looked up, tested and removed by
 * id. The collection is tied to an owner id and can be saved to or imported from a favourites
 * directory file, including a JSON form. Saved lists can also be viewed as friend elements.
 */
package pl.torvavik.os.users.profile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;

public interface UserFavorites<F extends UserProfileSummary> {

	boolean isEmpty();

	boolean isInFavorites(String assignedUserId);

	F removeFromFavorite(String assignedUserId);

	/**
	 * Returns a map, not a single entry, even though one id is given.
	 */
	Map<String, F> getFavorite(String assignedUserId);

	F addToFavorite(String assignedUserId, String userName, String userImgSrc);

	Map<String, F> getFavorites();

	String getUserId();

	void setUserId(String userId);

	boolean hasUserId();

	/**
	 * Each file operation needs both a Context and the session user to locate the file, and each
	 * declares the checked java.lang InstantiationException.
	 */
	File getFromFavoritesDirJsonFileAsFile(Context context, ISUser user)
			throws InstantiationException;

	String getFromFavoritesDirJsonFileAsFilePath(Context context, ISUser user)
			throws InstantiationException;

	boolean importFromFavoritesDirFile(Context context, ISUser user)
			throws InstantiationException;

	boolean saveInFavoritesDirAsFile(Context context, ISUser user)
			throws InstantiationException;

	boolean saveInFavoritesDirAsJsonFile(Context context, ISUser user)
			throws InstantiationException, JSONException;

	/**
	 * Takes an explicit JSON file, and besides JSON and instantiation failures it can also fail
	 * with IOException.
	 */
	void saveAndImportFromSavedJSonFile(File jsonFile,
										Context context,
										ISUser user) throws JSONException,
			InstantiationException,
			IOException;

	/**
	 * Unlike the file methods above, this one declares no checked exception.
	 */
	String tryGetJsonFileName(Context context, ISUser user);

	String getFavoritesType();

	List<IFriendElement> getAsFriendElementList();
}
