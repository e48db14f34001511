package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;

import java.io.File;

import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.dao.VirtualActivationFile;
import pl.torvavik.projects.android.datezone.dao.VirtualFavoritesFile;
import pl.torvavik.projects.android.datezone.dao.VirtualFile;
import pl.torvavik.projects.android.datezone.dao.VirtualMediaFile;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Virtual disc for user
 *
 * @param <L> the type parameter
 * @param <C> the type parameter
 */
public class UserVirtualDisc<L extends ILock, C extends IContainer<C>> extends Container<L, C> implements
		IUserVirtualDisc<C> {

	private static final String SS_DIR_NAME = "savedSearch";
	private static final String SETTINGS_DIR_NAME = "settings";
	private static final String AVATAR_DIR_NAME = "avatar";

	private static final String FAVORITES_DIR_NAME = "favorites";
	private static final String ACTIVATION_DIR_NAME = "activation";
	private static final String MEDIA_DIR_NAME = "media";
	/**
	 * State control that keeps this disc on storage
	 */
	@NonNull
	private final ObjectStore _stateControl;

	/**
	 * a Savedsearch dir for user
	 */
	private IVirtualSearchFile _userSavedSearchDir;

	/**
	 * a Users settings dir
	 */
	private IVirtualFile _userSettingsDir;

	/**
	 * a ProfilePic dir
	 */
	private VirtualFile _userAvatarsDir;

	/**
	 * a Media dir for user
	 */
	private VirtualMediaFile _userMediaDir;


	/**
	 * Users root dir on storage
	 */
	private File _userRootDir;

	/**
	 * UserVirtualDiscActivation dir
	 */
	private IActivationVirtualDisc _userActivationDir;

	/**
	 * UserVirtualDiscFavorites dir
	 */
	private VirtualFavoritesFile _userFavoriteDir;


	/**
	 * @return the StateControl object
	 * The Object that does this Object Alive on disc
	 */
	@NonNull
	@Override
	public IStateControl<C> getStateControl() {
		// The state control is wrapped per call for the ISUser type.
		return _stateControl.asNew(ISUser.class);
	}


	/**
	 * Gets virtual disc root.
	 *
	 * @return the user root dir
	 */
	@Override
	public File getVirtualDiscRoot() {
		return _userRootDir;
	}

	/**
	 * Instantiates a new User virtual disc.
	 *
	 * @param con    the context
	 * @param parent the parent
	 * @throws InstantiationException the instantiation exception
	 */
	public UserVirtualDisc(Context con, C parent) throws InstantiationException {
		// The root dir is resolved once from the parent and every subdir is created under it, e.g.
		// root/avatar for the avatars dir.
		_stateControl = new ObjectStore<>(con);
		_userRootDir = _stateControl.getRootDir(parent);
	}

	/**
	 * Gets favorites dir.
	 *
	 * @return the favorites dir
	 */
	@Override
	public IVirtualFavoritesFile getFavoritesDir() {
		// Subdirs are created on first request and the same instance is returned afterwards.
		if (_userFavoriteDir == null) {
			VirtualFile userSubDir = new VirtualFile<>(getVirtualDiscRoot(), FAVORITES_DIR_NAME,
					getStateControl());
			_userFavoriteDir = new VirtualFavoritesFile<>(userSubDir);
		}
		return _userFavoriteDir;
	}

	/**
	 * Gets activation virtual disc.
	 *
	 * @return the activation virtual disc
	 */
	@Override
	public IActivationVirtualDisc<C> getActivationVirtualDisc() {
		if (_userActivationDir == null) {
			VirtualFile userSubDir = new VirtualFile<>(getVirtualDiscRoot(), ACTIVATION_DIR_NAME,
					getStateControl());
			_userActivationDir = new VirtualActivationFile<>(userSubDir);
		}
		return _userActivationDir;
	}

	/**
	 * Gets user media dir.
	 *
	 * @return the user media dir
	 */
	@Override
	public IVirtualFile getUserMediaDir() {
		if (_userMediaDir == null) {
			VirtualFile userSubDir = new VirtualFile<>(getVirtualDiscRoot(), MEDIA_DIR_NAME,
					getStateControl());
			_userMediaDir = new VirtualMediaFile(userSubDir);
		}
		return _userMediaDir;
	}

	/**
	 * Gets user saved search dir.
	 *
	 * @return the user saved search dir
	 */
	@Override
	public IVirtualSearchFile getUserSavedSearchDir() {
		if (_userSavedSearchDir == null) {
			VirtualFile savedSearchSubDir = new VirtualFile<>(getVirtualDiscRoot(), SS_DIR_NAME,
					getStateControl());
			_userSavedSearchDir = new VirtualSearchFile(savedSearchSubDir);
		}
		return _userSavedSearchDir;
	}


	/**
	 * Gets user avatars dir.
	 *
	 * @return the user avatars dir
	 */
	@Override
	public IVirtualFile getUserAvatarsDir() {
		if (_userAvatarsDir == null) {
			_userAvatarsDir = new VirtualFile<>(getVirtualDiscRoot(), AVATAR_DIR_NAME,
					getStateControl());
			// Only the avatars and settings dirs are initialized right after creation; the other
			// subdirs are only wrapped.
			_userAvatarsDir.initVirtualFilSystem();
		}
		return _userAvatarsDir;
	}

	/**
	 * Gets user settings dir.
	 *
	 * @return the user settings dir
	 */
	@Override
	public IVirtualFile getUserSettingsDir() {
		if (_userSettingsDir == null) {
			_userSettingsDir = new VirtualFile<>(getVirtualDiscRoot(), SETTINGS_DIR_NAME,
					getStateControl());
			_userSettingsDir.initVirtualFilSystem();
		}
		return _userSettingsDir;
	}


}
