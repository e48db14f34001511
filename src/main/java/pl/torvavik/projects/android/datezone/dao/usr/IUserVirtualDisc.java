package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.File;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * virtual disc for an specific user
 * @param <C>
 */
public interface IUserVirtualDisc<C extends IContainer<C>> extends IContainer<C>{

    /**
     * gets the state control object
     *
     * @return
     */
    @NonNull
    IStateControl<C> getStateControl();

    /**
     * real path to usersDir
     * @return
     */
    File getVirtualDiscRoot();

    /**
     * activation resolution dir for current user
     * @return
     */
    IActivationVirtualDisc<C> getActivationVirtualDisc();


    /**
     * gets the user settings dir
     * @return
     */
    IVirtualFile getUserSettingsDir();


    /**
     * gets the user favorite positions dir
     * @return
     */
    IVirtualFavoritesFile getFavoritesDir();

    /**
     * gets user avatars dir
     * @return
     */
    IVirtualFile getUserAvatarsDir();

    /**
     * get user json saved search dir file
     * @return
     */
    IVirtualSearchFile getUserSavedSearchDir();

    /**
     * gets user media dir
     * @return
     */
    IVirtualFile getUserMediaDir();
}
