package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile.SearchFileTypes;

/**
 * Saved searches directory of a user's virtual disc, with a sub directory per search type
 * ({@link SearchFileTypes}).
 */
public interface IVirtualSearchFile {

    /**
     * Saves the search data in a file of the given name in the directory of the given type.
     */
    boolean saveSearchDataToFile(String newSearchFileName, SearchData searchData,
                                 @SearchFileTypes String virtualSearchDirType) throws InstantiationException;

    /**
     * @return names of the saved searches of the type, null when the directory can't be read
     */
    String[] getSavedSearchFilesList(@SearchFileTypes String virtualSearchDirType) throws InstantiationException;

    SearchData getSavedSearchDataByFileName(String name,
                                            @SearchFileTypes String virtualSearchDirType) throws InstantiationException;

    boolean deleteSavedSearchDataByFileName(String name,
                                            @SearchFileTypes String virtualSearchDirType) throws InstantiationException;
}
