/*
 * Keeps per-user favorites and blacklist data as files in two subdirectories of a root directory,
 * reading and writing them through the state control inherited from VirtualFile. The constructor
 * creates the root and both subdirectories and registers them by name. Each later call maps a type
 * string to one of those directories through getFavoriteByType, then joins the given file name
 * onto it. Saving and object reading go through the state control, while deleting and listing use
 * plain File calls. The state control's error code reports how the last delegated operation went.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.util.NoSuchElementException;

import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.projects.android.datezone.dao.usr.Favorites;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFavoritesFile;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * <h1>{@link VirtualFavoritesFile}</h1>
 */
public class VirtualFavoritesFile<F extends UserFavorites> extends VirtualFile implements IVirtualFavoritesFile {

    /**
     * {@inheritDoc}
     */
    @Override
    public <F> boolean saveFavoritesDataToFile(String newFavoritesFileName, F favorites, @FavoriteType String virtualSearchDirType) throws InstantiationException {
        // The directory is resolved first, so an unknown type string throws NoSuchElementException
        // before anything is written. True is returned whenever no exception occurs, so
        // getLastStateError is what tells whether the write worked.
        File favFileByName = getFavoriteFileByName(newFavoritesFileName, virtualSearchDirType);
        getStateControl().saveData(favorites, favFileByName);
        return true;
    }

    @Override
    public File getFavoritesDataFile(String newFavoritesFileName, @FavoriteType String virtualSearchDirType) throws InstantiationException {
        return getFavoriteFileByName(newFavoritesFileName, virtualSearchDirType);
    }

    @Override
    public String readStringFromFile(String name, String favoritesType) throws InstantiationException {
        File favoriteFileByName = getFavoriteFileByName(name, favoritesType);
        return getStateControl().readStringFromFile(favoriteFileByName);
    }

    @Override
    public <T> T readAs(Class<T> forType, String name, String favoritesType) throws InstantiationException {
        // Dispatches on the requested class: File.class gives the resolved path without reading
        // the disk, String.class reads the file's contents as text, and any other class yields
        // null.
        return File.class.equals(forType) ? (T) getFavoritesDataFile(name, favoritesType) :
                (String.class.equals(forType) ? (T) readStringFromFile(name, favoritesType) :
                        null);
    }

    public File getFavoriteByType(@FavoriteType String favoriteType) throws NoSuchElementException {
        File favoriteDir;
        //check if type of virtual favorite directory folder is correct
        switch (favoriteType) {
            case FavoriteType.FAVORITE_DIR_NAME:
                favoriteDir = getFavoriteDir();
                break;
            case FavoriteType.BLACKLIST_DIR_NAME:
                favoriteDir = getBlacklistedDir();
                break;
            default: {
                throw new NoSuchElementException(
                        "There is no such favorite type folder!!!");
            }
        }
        return favoriteDir;
    }

    /**
     * Reuses the given file's absolute path and state control, so both instances share one state
     * control and its error code.
     */
    public VirtualFavoritesFile(VirtualFile virtualFile) {
        super(virtualFile.getAbsolutePath(), virtualFile.getStateControl());
        initializeVirtualFile();
    }

    /**
     * The root directory must exist before the subdirectories can be created inside it.
     * initVirtualFilSystem returns false when the root already exists, and that result is ignored
     * here.
     */
    private void initializeVirtualFile() {
        initVirtualFilSystem();
        addVirtualDir(FavoriteType.FAVORITE_DIR_NAME);
        addVirtualDir(FavoriteType.BLACKLIST_DIR_NAME);
    }

    private File getFavoriteDir() {
        IVirtualFile virtualFileOrDir = getVirtualFileOrDir(FavoriteType.FAVORITE_DIR_NAME);
        // The map holds an entry only if addVirtualDir managed to create or find the directory, so
        // a failed creation shows up here as null.
        return virtualFileOrDir != null ? virtualFileOrDir.getAsFile() : null;
    }

    private File getBlacklistedDir() {
        IVirtualFile virtualFileOrDir = getVirtualFileOrDir(FavoriteType.BLACKLIST_DIR_NAME);
        return virtualFileOrDir != null ? virtualFileOrDir.getAsFile() : null;
    }

    public String[] getFavoriteaFilesList(@FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        File savedSearchDirByType = getFavoriteByType(virtualFavoriteDirType);
        // list() returns bare file names in that directory, not full paths.
        return savedSearchDirByType.list();
    }

    private File getFavoriteFileByName(String name, @FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        File savedSearchDirByType = getFavoriteByType(virtualFavoriteDirType);
        return new File(savedSearchDirByType, name);
    }

    @Override
    public Favorites getFavoritesDataByFileName(String name, @FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        File favoriteByName = getFavoriteFileByName(name, virtualFavoriteDirType);
        // The cast expects the file to hold a Favorites object; any other stored type fails with
        // ClassCastException.
        return (Favorites) getStateControl().readObjectData(favoriteByName);
    }

    public boolean deleteFavoritesDataByFileName(String name, @FavoriteType String virtualFavoriteDirType) throws InstantiationException {
        File favoriteByName = getFavoriteFileByName(name, virtualFavoriteDirType);
        // Deletes through File directly rather than through the state control, so
        // getLastStateError is not updated by this call.
        return favoriteByName.delete();
    }

    /**
     * kod ostatniego błędu przypadają do ostatnio wykonanej funkcji
     */
    public int getLastStateError() {
        return getStateControl().getErrorCode();
    }

    /**
     * Short codes naming the JSON and class save formats.
     */
    public interface SaveType {
        String SAVE_TYPE_JSON = "stj";
        String SAVE_TYPE_CLASS = "stc";
    }

}
