/*
 * Stores saved search data as files in three subdirectories of a root directory, one per search
 * kind. The constructor creates the root and the three folders and registers them. Each public
 * call maps a SearchFileTypes string to its folder and joins the file name onto it. It then saves
 * or reads through the shared state control, or lists or deletes through File. The state control's
 * error code reports the result of the last delegated read or write.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.util.NoSuchElementException;

import pl.torvavik.projects.android.datezone.dao.usr.IVirtualSearchFile;

/**
 * <h1>{@link VirtualSearchFile}</h1>
 */
public class VirtualSearchFile extends VirtualFile implements IVirtualSearchFile {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveSearchDataToFile(String newSearchFileName, SearchData searchData, @SearchFileTypes String virtualSearchDirType) throws InstantiationException {
        // An unknown type throws before saveData runs. True is returned whenever no exception
        // occurs, so getLastStateError tells whether the write worked.
        File newSearchFileByName = getSearchFileByName(newSearchFileName, virtualSearchDirType);
        getStateControl().saveData(searchData, newSearchFileByName);
        return true;
    }

    private File getSearchByType(@SearchFileTypes String virtualSearchDirType) throws NoSuchElementException {
        File byNameSavedSearchDir = null;
        //check if type of virtual serach directory folder is correct
        switch (virtualSearchDirType) {
            case SearchFileTypes.BY_NAME_SAVED_SEARCH_DIR_NAME:
                byNameSavedSearchDir = getByNameSavedSearchDir();
                break;
            case SearchFileTypes.SIMPLE_SAVED_SEARCH_DIR_NAME:
                byNameSavedSearchDir = getSimpleSavedSearchDir();
                break;
            case SearchFileTypes.DETAILED_SAVED_SEARCH_DIR_NAME:
                byNameSavedSearchDir = getDetailedSavedSearchDir();
                break;
            default: {
                throw new NoSuchElementException(
                        "There is no such saved search type folder!!!");
            }
        }
        return byNameSavedSearchDir;
    }

    /**
     * Takes path and state control from the given file, so both objects share one state control
     * and its error code.
     */
    public VirtualSearchFile(VirtualFile virtualFile) {
        super(virtualFile.getAbsolutePath(), virtualFile.getStateControl());
        initializeVirtualFile();
    }


    /**
     * The root is created first, then the subfolders inside it.
     */
    private void initializeVirtualFile() {
        initVirtualFilSystem();
        addVirtualDir(SearchFileTypes.BY_NAME_SAVED_SEARCH_DIR_NAME);
        addVirtualDir(SearchFileTypes.SIMPLE_SAVED_SEARCH_DIR_NAME);
        addVirtualDir(SearchFileTypes.DETAILED_SAVED_SEARCH_DIR_NAME);
    }

    private File getDetailedSavedSearchDir() {
        // getAsFile is called directly on the map entry, which exists only if addVirtualDir
        // registered the folder during construction.
        return getVirtualFileOrDir(SearchFileTypes.DETAILED_SAVED_SEARCH_DIR_NAME).getAsFile();
    }

    private File getSimpleSavedSearchDir() {
        return getVirtualFileOrDir(SearchFileTypes.SIMPLE_SAVED_SEARCH_DIR_NAME).getAsFile();
    }

    private File getByNameSavedSearchDir() {
        return getVirtualFileOrDir(SearchFileTypes.BY_NAME_SAVED_SEARCH_DIR_NAME).getAsFile();
    }

    @Override
    public String[] getSavedSearchFilesList(@SearchFileTypes String virtualSearchDirType) throws InstantiationException {
        File savedSearchDirByType = getSearchByType(virtualSearchDirType);
        return savedSearchDirByType.list();
    }

    private File getSearchFileByName(String name, @SearchFileTypes String virtualSearchDirType) throws InstantiationException {
        File savedSearchDirByType = getSearchByType(virtualSearchDirType);
        return new File(savedSearchDirByType, name);
    }

    @Override
    public SearchData getSavedSearchDataByFileName(String name, @SearchFileTypes String virtualSearchDirType) throws InstantiationException {
        File savedSearchFileByName = getSearchFileByName(name, virtualSearchDirType);
        // The cast expects the file to hold a SearchData object; any other stored type fails with
        // ClassCastException.
        return (SearchData) getStateControl().readObjectData(savedSearchFileByName);
    }

    @Override
    public boolean deleteSavedSearchDataByFileName(String name, @SearchFileTypes String virtualSearchDirType) throws InstantiationException {
        File savedSearchFileByName = getSearchFileByName(name, virtualSearchDirType);
        // Plain File deletion, returning false if the file was not removed; it does not go through
        // the state control.
        return savedSearchFileByName.delete();
    }


    /**
     * kod ostatniego błędu przypadają do ostatnio wykonanej funkcji
     *
     * @return error code
     */
    public int getLastStateError()
    {
        return getStateControl().getErrorCode();
    }



    /**
     * Serves both as an annotation on String parameters and as the holder of the folder names,
     * which double as the type keys.
     */
    public @interface SearchFileTypes {
        String BY_NAME_SAVED_SEARCH_DIR_NAME = "byName";
        String SIMPLE_SAVED_SEARCH_DIR_NAME = "simple";
        String DETAILED_SAVED_SEARCH_DIR_NAME = "detailed";
    }

}
