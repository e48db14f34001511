package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.File;

import pl.torvavik.os.users.profile.UserFavorites;

/**
 * object for favorites  points file representations
 *
 */

public interface IVirtualFavoritesFile {


    /**
     * gets the state control object
     * @return
     */
    IStateControl getStateControl();

    /**
     *  rodzaje ulubionych
     */
    @interface FavoriteType{
        /**
         * These values serve as both the favorites type and the directory name. Favorites puts the
         * type into the file name, so "favorite" gives fav, separator, favorite, separator, json.
         */
        String FAVORITE_DIR_NAME  = "favorite";

        String BLACKLIST_DIR_NAME = "blacklist";

        /**
         * Favorites.mapFrom assigns this type when it imports with setType from a null source.
         */
        String UNKNOWN_DIR_NAME   = "unknownlist";
    }

     /**
     * gets favorite positions data from file
     * @param fileName
     * @param favoriteType
     * @return
     * @throws InstantiationException
     */
    UserFavorites getFavoritesDataByFileName(String fileName, String favoriteType) throws InstantiationException;

    /**
     * gets the favorite data file
     * @param fileName
     * @param favoriteType
     * @return
     * @throws InstantiationException
     */
    File getFavoritesDataFile(String fileName, String favoriteType) throws InstantiationException;

    /**
     * reads favorites data file as hisownclass
     * @param fileName
     * @param favoriteType
     * @param asOutput
     * @param <T>
     * @return
     * @throws InstantiationException
     */
    <T> T  readAs(Class<T> asOutput, String fileName, String favoriteType) throws InstantiationException;


    /**
     * Takes the same file name and type pair as readAs.
     */
    String readStringFromFile(String fileName, String favoriteType) throws InstantiationException;
    /**
     * saves data file
     * @param fileName
     * @param favoriteData
     * @param favoriteType
     * @return true if saved
     * @throws InstantiationException
     */
    <F> boolean saveFavoritesDataToFile(String fileName, F favoriteData, @FavoriteType String favoriteType) throws InstantiationException;
}
