package pl.torvavik.projects.android.datezone.dao.usr;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawResponseRequest;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.AvatarLoader;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Implements an user avatar behaviour
 *
 * @param <L> the type parameter
 * @param <C> implementing IContainer interface
 */
public abstract class UserAvatar<L extends ILock, C extends IContainer<C>>
		extends Container<L, C>
		implements
		RawResponseRequest.RawResponseProcessor,
		AvatarLoader<C> {

	// marker: avatar requested from an uri
	private static final String EMPTY_URI_MARKER = "emptyUriMarker";

	// marker: no avatar file
	private static final String EMPTY_URL_MARKER = "emptyFileMarker";
	// marker: avatar loaded from the stored file
	private static final String FILE_URL_MARKER = "urlFileMarker";

	// default file image name
	private static final String AVATAR_FILENAME = "avatar.bmp";

	// initial avatar source
	private static final int INITIAL_AVATAR_FROM = 1;

	// show from flag
	private int showAvatarFromFlag;

	// cached drawable for views
	private Drawable drawable;

	// cached avatar url slot or marker
	private String cachedAvatarLinkOrMarker;

	// callback's for onAvatarLoaded when it is loaded
	private AvatarCallback onAvatarReadyCallback;

	// context reference
	private WeakReference<Context> contextWeakRef;

	// drawables cached by resource id
	private Map<Integer, Drawable> genderDrawablesForResIds;


	/**
	 * Is the flag set to not showing avatar's..
	 *
	 * @return boolean
	 */
	@Override
	public boolean isNone() {
		// Source flag 0 means no avatar; initialize() then only removes the stored file.
		return getShowAvatarFrom() == 0;
	}

	/**
	 * Gets drawable.
	 *
	 * @return the drawable
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Is the cached url the same with url from user profile
	 *
	 * @return boolean
	 */
	public boolean isAvatarUrlSameAsCached() {
		// Holds only when the cache contains the profile url itself; while any marker is cached
		// this is false, so initialize() tries a download again.
		return cachedAvatarLinkOrMarker != null &&
				cachedAvatarLinkOrMarker.equals(getUserProfileAvatarUrl());
	}

	public boolean isAvatarUrlCachedFile() {
		return cachedAvatarLinkOrMarker != null &&
				cachedAvatarLinkOrMarker.equals(FILE_URL_MARKER);
	}

	public boolean isAvatarUrlCachedEmpty() {
		return cachedAvatarLinkOrMarker != null &&
				cachedAvatarLinkOrMarker.equals(EMPTY_URL_MARKER);
	}

	public boolean isAvatarUrlCachedUri() {
		return cachedAvatarLinkOrMarker != null &&
				cachedAvatarLinkOrMarker.equals(EMPTY_URI_MARKER);
	}

	/**
	 * Sets cached avatar url.
	 *
	 * @param newAvatarUrl the new avatar url
	 */
	public void setCachedAvatarUrl(String newAvatarUrl) {
		cachedAvatarLinkOrMarker = newAvatarUrl;
	}

	/**
	 * Sets show avatar from.
	 *
	 * @param showAvatarFrom the show avatar from
	 */
	@Override
	public void setShowAvatarFrom(int showAvatarFrom) {
		showAvatarFromFlag = showAvatarFrom;
	}

	/**
	 * Gets show avatar from.
	 *
	 * @return the show avatar from
	 */
	@Override
	public int getShowAvatarFrom() {
		return showAvatarFromFlag;
	}

	private Context getWeakContext() {
		return contextWeakRef != null ? contextWeakRef.get() : null;
	}


	/**
	 * Chains to the public constructor with a null container.
	 */
	private UserAvatar() {
		this(null);
	}

	/**
	 * Instantiates a new User avatar.
	 *
	 * @param container the container
	 */
	public UserAvatar(C container) {
		super(container);
	}

	@Override
	public void onInitialize(C parent) {
		super.onInitialize(parent);
		// Defaults are applied only for a root object (null parent). Otherwise the drawable map
		// stays null and getDrawableForId() always returns null.
		initAvatarObject(parent);
	}

	private void initAvatarObject(C parent) {
		if (parent == null) {
			genderDrawablesForResIds = new HashMap<>();
			// A new avatar starts with source 1 (profile url) and the "no file" marker. The first
			// initialize() therefore compares the profile url against a marker and starts a
			// download.
			setShowAvatarFrom(INITIAL_AVATAR_FROM);
			setCachedAvatarUrl(EMPTY_URL_MARKER);
		}
	}

	@Override
	public void onContainer(C parent) {
		super.onContainer(parent);
	}

	/**
	 * Should the avatar represented by this user refresh its state.
	 * This method should be called only by owner activity main thread
	 */
	@Override
	public void initialize(Context con) {
		// Works only on the main thread; calls from other threads return without doing anything.
		if (
				Looper.getMainLooper().getThread() == Thread
						.currentThread()) {
			final int showPref = getShowAvatarFrom();
			switch (showPref) {
				case 0:
					if (!isAvatarUrlCachedEmpty()) {
						removeAvatar(con);
					}
					break;
				case 1:
					if (!isAvatarUrlSameAsCached()) {
						// The write lock taken here is released inside setAvatarDrawableInternal's
						// finally block. When a download starts, that happens only after
						// onRawResponse() stores the result.
						final ILock lock = this.getLockNotThrow();
						if (lock != null) {
							lock.lockForWrite();
						}
						// mark the profile url as requested while the download runs
						setCachedAvatarUrl(getUserProfileAvatarUrl());
						final boolean downloading = downloadAvatarFromUrl(
								con);
						// A null profile url means no request was made, so the last stored file is
						// shown instead.
						if (!downloading) {
							// no avatar url, fall back to the stored file; this also releases the lock
							setAvatarFromFile(con, false);
						}
					}
					break;
				case 2:
					// if cached url is not an uri, try set avatar from onDemandRequest
					if (!isAvatarUrlCachedUri()) {
						final ILock lock = this.getLockNotThrow();
						if (lock != null) {
							lock.lockForWrite();
						}
						// On true the write lock stays held. setAvatarDrawableInternal releases it
						// when setAvatarFromUri(Context, Uri, ImageView) delivers the picked
						// image.
						if (
								!setAvatarFromUri()) {
							if (lock != null) {
								lock.releaseWriteLock();
							}
						}
					}
					break;
				case 4:
					// The file marker is cached by setAvatarFromFile(), so a second call with
					// source 4 does nothing.
					if (!isAvatarUrlCachedFile()) {
						final ILock lock = this.getLockNotThrow();
						if (lock != null) {
							lock.lockForWrite();
						}
						setAvatarFromFile(con, true);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Gets gender avatar drawable.
	 *
	 * @param con          the context
	 * @param user         the user data
	 * @param defaultTexts the avatar size
	 * @return the gender avatar drawable
	 */
	public Drawable getGenderAvatarDrawable(Context con,
			IBaseData user,
			String defaultTexts) {
		int genderId = user.getGenderId();
		int drawableResId =
				UtilsGraphics.getAvatarResIdBaseOnGender(con,
						genderId,
						defaultTexts);
		return getDrawableForId(con,
				drawableResId);
	}

	/**
	 * Gets drawable for id.
	 *
	 * @param context    the context
	 * @param resourceId the resource id
	 * @return the drawable for id
	 */
	public Drawable getDrawableForId(Context context, int resourceId) {
		Drawable drawable = null;
		// Resource id 0 returns null and is not stored. Any other id is loaded once and then
		// served from the map.
		if (genderDrawablesForResIds != null && resourceId != 0) {
			drawable = genderDrawablesForResIds.get(resourceId);
			if (drawable == null) {
				drawable = context.getResources().getDrawable(resourceId);
			}
			genderDrawablesForResIds.put(resourceId,
					drawable);
		}
		return drawable;
	}

	/**
	 * Gets cached drawable as bitmap.
	 *
	 * @param context     the context
	 * @param defaultText the drawable resource id
	 * @return the cached drawable as bitmap
	 */
	@Override
	public BitmapDrawable getCachedDrawableAsBitmap(Context context, int defaultText) {
		Drawable drawable = getDrawableForId(context,
				defaultText);
		// The type test uses the cached drawable, but the returned instance is read again from
		// resources.
		return drawable != null && BitmapDrawable.class.isAssignableFrom(drawable.getClass()) ?
				(BitmapDrawable) context.getResources().getDrawable(defaultText) : null;
	}

	@NonNull
	@Override
	public Drawable getAvatarGenDrawable(Context con, IBaseData user, String defaultText) {
		// Falls back to the gender picture when no avatar drawable has been built yet.
		Drawable drawable = getAvatarDrawable(con);
		if (drawable == null) {
			drawable = getGenderAvatarDrawable(con,
					user,
					defaultText);
		}
		return drawable;
	}

	@Nullable
	public Drawable getAvatarDrawable(Context context) {
		initialize(context);
		// With no view this returns the last drawable built by setAvatarDrawableInternal, without
		// scaling.
		return getScaledAvatarDrawable(null);
	}

	@Nullable
	public Drawable getAvatarDrawableUnrefreshed(ImageView imageView) {
		return getScaledAvatarDrawable(imageView,
				false);
	}

	@Override
	@Nullable
	public Drawable getAvatarDrawable(ImageView imageView) {
		return getScaledAvatarDrawable(imageView);
	}

	@Nullable
	public Drawable getAvatarDrawable(ImageView imageView, boolean refresh) {
		return getScaledAvatarDrawable(imageView,
				refresh);
	}

	@Nullable
	private Drawable getScaledAvatarDrawable(ImageView imageView) {
		return getScaledAvatarDrawable(imageView,
				true);
	}

	@Nullable
	private Drawable getScaledAvatarDrawable(ImageView imageView, boolean refresh) {
		Drawable drawable = getDrawable();
		// With a view, a new drawable is built from the stored file on each call and the cached
		// field is left unchanged. The file is null when no avatar is stored.
		if (imageView != null) {
			final Context context = imageView.getContext();
			if (refresh) {
				initialize(context);
			}
			File userDrawableFile = getUserDrawableFile(
					context);
			UtilsDrawable utilsDrawable = new UtilsDrawable();
			drawable = utilsDrawable.createDrawableScaleIfNeed(context,
					userDrawableFile,
					imageView);
		}
		return drawable;
	}

	/**
	 * Delete avatar file boolean.
	 *
	 * @param context the context
	 * @return the boolean
	 * @throws InstantiationException the instantiation exception
	 */
	private boolean deleteAvatarFile(Context context) throws InstantiationException {
		File userDir = getAvatarDir(context);
		final File avatarFile = new File(userDir, AVATAR_FILENAME);
		return avatarFile.delete();
	}

	/**
	 * Store from uri file.
	 *
	 * @param context the context
	 * @param uri     the uri
	 * @return the file
	 * @throws FileNotFoundException  the file not found exception
	 * @throws IOException            the io exception
	 * @throws InstantiationException the instantiation exception
	 */
	private File storeFileFromUri(Context context, Uri uri) throws IOException, InstantiationException {
		InputStream is =
				context.getContentResolver().openInputStream(uri);
		File userDir = getAvatarDir(context);
		return UtilsStreams.getFileFromStream(context, is, AVATAR_FILENAME, userDir);
	}

	/**
	 * Stores the image behind the given uri as the avatar file,
	 * or deletes the avatar file when the uri is null.
	 *
	 * @param context  the context
	 * @param imageUri the image uri
	 * @return file file
	 */
	@android.support.annotation.Nullable
	private File storeUserAvatarFromUriInFile(
			Context context, Uri imageUri) {
		File stored = null;
		try {
			// A null uri means "clear": the avatar file is deleted and null is returned. Read and
			// write errors are printed and also yield null.
			if (imageUri != null) {
				stored =
						storeFileFromUri(context,
								imageUri);
			} else {
				deleteAvatarFile(context);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stored;
	}


	/**
	 * Store user avatar from stream file.
	 *
	 * @param context     the context
	 * @param inputStream the input stream
	 * @return the file
	 */
	@android.support.annotation.Nullable
	private File storeUserAvatarFromStream(
			Context context,
			InputStream inputStream) {
		File stored = null;
		try {
			File userDir = getAvatarDir(context);
			// A null stream deletes the stored avatar, as the uri variant does.
			if (inputStream != null) {
				stored =
						UtilsStreams.getFileFromStream(context,
								inputStream,
								AVATAR_FILENAME, userDir);
			} else {
				deleteAvatarFile(context);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stored;

	}


	public void setAvatarFromUri(Context context, Uri imageUri) {
		setAvatarFromUri(context,
				imageUri,
				null);
	}

	@Override
	public void setAvatarFromUri(Context context, Uri imageUri, ImageView imageView) {
		setCachedAvatarUrl(FILE_URL_MARKER);
		setAvatarDrawableInternal(context,
				2,
				imageUri,
				null,
				true,
				imageView);
		// After a picked image is stored, the source becomes the file: 1 + 3 = 4.
		setShowAvatarFrom(INITIAL_AVATAR_FROM + 3);
	}

	public void setAvatarFromInputStream(
			Context context,
			InputStream inputStream) {
		// Caching the profile url marks it as handled, so initialize() with source 1 does not
		// download it again. This holds even when the response was not 200.
		setCachedAvatarUrl(getUserProfileAvatarUrl());
		setAvatarDrawableInternal(context,
				4,
				null,
				null,
				true,
				null);
	}

	public void setAvatarFromFile(Context context, boolean notify) {
		setCachedAvatarUrl(FILE_URL_MARKER);
		setAvatarDrawableInternal(context,
				4,
				null,
				null,
				true,
				null);
	}

	private void removeAvatar(Context context) {
		File userDirFile = getUserDrawableFile(context);
		if (userDirFile != null && userDirFile.exists()) {
			userDirFile.delete();
		}
		setCachedAvatarUrl(EMPTY_URL_MARKER);
		final ILock lock = getLockNotThrow();
		if (lock != null) {
			lock.lockForWrite();
		}
		// Source 0 reaches the default branch of setAvatarFileInternal. That deletes the file
		// again and yields a null file, so the cached drawable is rebuilt from nothing.
		setAvatarDrawableInternal(context,
				0,
				null,
				null,
				false,
				null);
	}

	private boolean setAvatarFromUri() {
		boolean onDemand = false;
		AvatarCallback onAvatarCallback = getOnReadyCallback();
		// Without a callback there is no activity to pick an image with, so the source falls back
		// to 0 (none).
		if (onAvatarCallback != null) {
			Activity context = onAvatarCallback.getActivity();
			if (context != null && IActivity.class.isAssignableFrom(context.getClass())) {
				UtilsGraphics.getImageFromCard((IActivity) context);
			}
			setCachedAvatarUrl(EMPTY_URI_MARKER);
			// Reports true even when the activity is not an IActivity and no picker was opened.
			onDemand = true;
		} else {
			setShowAvatarFrom(0);
		}
		return onDemand;
	}


	/**
	 * Sets drawable.
	 *
	 * @param context           the context
	 * @param imageFrom         the image from
	 * @param imageUri          the image uri
	 * @param inputStream       the input stream
	 * @param notifyWaitingView currently unused
	 * @param imageView         the image view
	 * @return true if a new drawable is delivered
	 */
	private synchronized boolean setAvatarDrawableInternal(Context context,
														   @AvatarFlags int imageFrom,
														   Uri imageUri,
														   InputStream inputStream,
														   boolean notifyWaitingView,
														   ImageView imageView) {
		// Synchronized so that concurrent deliveries (main thread and download executor) replace
		// the cached drawable one at a time.
		try {
			Drawable orginalDrawable = getDrawable();
			File fileForImage = setAvatarFileInternal(context,
					imageFrom,
					imageUri,
					inputStream);
			final UtilsDrawable utilsDrawable = new UtilsDrawable();
			drawable = utilsDrawable.createDrawableScaleIfNeed(context,
					fileForImage,
					imageView);
			// True when there was no previous drawable or the new one differs from it.
			return orginalDrawable == null || !orginalDrawable.equals(drawable);
		} finally {
			// The write lock is released here on every path, including exceptions. Callers that
			// locked before calling in rely on this.
			final ILock lock = getLockNotThrow();
			if (lock != null) {
				lock.releaseWriteLock();
			}
		}
	}

	/**
	 * Hands the scaled avatar to the waiting callback
	 */
	private void recallAvatar() {
		if (getOnReadyCallback() != null) {
			final ImageView imageView = getOnReadyCallback().getImageView();
			Drawable drawable = getScaledAvatarDrawable(imageView);
			// The callback is kept only while onAvatarReady() asks for further notifications.
			boolean notifyAgain = getOnReadyCallback().onAvatarReady(drawable);
			if (!notifyAgain) {
				// clear unnecessary Objects
				setOnReadyCallback(null);
			}
		}
	}

	/**
	 * Store user avatar in file
	 *
	 * @param context     the context
	 * @param imageFrom   the image from
	 * @param imageUri    the image uri
	 * @param inputStream the input stream
	 * @return the file
	 */
	private File setAvatarFileInternal(Context context,
									   @AvatarFlags int imageFrom,
									   Uri imageUri,
									   InputStream inputStream) {
		File avatarFile;
		// 2 copies the picked uri into the avatar file, 4 reads the existing file and 5 writes the
		// given stream. Any other value deletes the file and returns null.
		switch (imageFrom) {
			case 2:
				avatarFile = storeUserAvatarFromUriInFile(context, imageUri);
				break;
			case 4:
				avatarFile = getUserDrawableFile(context);
				break;
			case 5:
				avatarFile = storeUserAvatarFromStream(context, inputStream);
				break;
			default:
				avatarFile = storeUserAvatarFromStream(context, null);
				break;
		}
		return avatarFile;
	}


	/**
	 * Gets user drawable file.
	 *
	 * @param context the context
	 * @return the user drawable file
	 */
	@android.support.annotation.Nullable
	private File getUserDrawableFile(Context context) {
		File userDir = null;
		try {
			userDir = getAvatarDir(context);
			File imageFile = new File(userDir, AVATAR_FILENAME);
			// Returns null when the file does not exist or the avatar dir cannot be created.
			if (imageFile != null && imageFile.exists()) return imageFile;
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts downloading the user avatar from the profile avatar url.
	 *
	 * @param context the context
	 * @return true if a download was started
	 */
	public boolean downloadAvatarFromUrl(Context context) {
		String avatarLinkUrl = getUserProfileAvatarUrl();
		// A null url starts nothing. The caller then keeps its own lock and must release it
		// itself.
		boolean canRequest = avatarLinkUrl != null;
		if (!canRequest) {
			return false;
		} else {
			// Only a weak reference is kept, so a pending request does not hold on to the
			// activity.
			contextWeakRef = new WeakReference<>(context);
			RawResponseRequest getRawResponseRequest =
					new RawResponseRequest(this, avatarLinkUrl);
			getExecutorProcessor().execute(getRawResponseRequest);
			return true;
		}
	}

	/**
	 * Notify avatar source changed
	 *
	 */
	@Override
	public void notifySourceChanged(AvatarCallback callback, @AvatarFlags int source) {
		setShowAvatarFrom(source);
		setOnReadyCallback(callback);
		// The callback must not be null; it is dereferenced here. The flag and callback are stored
		// before updateAvatarFrom() runs.
		callback.getActivity();
		IUserSet userSet = callback.getSessionManager().getUserSet();
		updateAvatarFrom(userSet);
	}

	/**
	 * Sets on ready callback.
	 *
	 * @param onAvatarReadyCallback the on avatar ready callback
	 */
	public void setOnReadyCallback(AvatarCallback onAvatarReadyCallback) {
		this.onAvatarReadyCallback = onAvatarReadyCallback;
	}

	/**
	 * Gets on ready callback.
	 *
	 * @return the on ready callback
	 */
	public AvatarCallback getOnReadyCallback() {
		return onAvatarReadyCallback;
	}

	/**
	 * On raw response.
	 *
	 * @param requestCode the request code
	 * @param response    the response
	 */
	@Override
	public void onRawResponse(int requestCode, HttpRawResponse response) {
		Context context = getRRContext();
		int statusCode = response.getStatusCode();
		// Only a 200 response with a body replaces the stored file. Otherwise the previous file is
		// kept and shown again below.
		if (statusCode == 200) {
			byte[] binaryData =
					response.getBinaryData();
			if (binaryData != null) {
				try {
					File userDir = getAvatarDir(context);
					UtilsFiles.saveBytesToFile(context, binaryData, AVATAR_FILENAME, userDir);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// load the avatar from the stored file
		setAvatarFromInputStream(context,
				null);
	}

	/**
	 * On error.
	 *
	 * @param requestCode the request code
	 * @param exception   the exception
	 */
	@Override
	public void onError(int requestCode, Exception exception) {
		// nothing is cached, so a later initialize() requests the avatar again
		setCachedAvatarUrl(null);
		final ILock lock = getLockNotThrow();
		if (lock != null) {
			lock.releaseWriteLock();
		}
	}

	@Override
	public Context getRRContext() {
		// Prefers the context kept for the download, then the callback's activity; may be null.
		return getWeakContext() != null ? getWeakContext() :
				getOnReadyCallback() != null
						? getOnReadyCallback().getActivity() : null;
	}

	@Override
	public PriorityExecutor getExecutorProcessor() {
		return PoolApp.pEx(getRRContext());
	}

	public boolean isAvatarCachedInFile(Context context) {
		return getUserDrawableFile(context) != null;
	}

	/**
	 * Update avatar source flag from iUserSet
	 *
	 * @param iUserSet the user set
	 */
	public abstract void updateAvatarFrom(IUserSet iUserSet);


	/**
	 * Gets the user storage dir
	 *
	 * @param context caller Context
	 * @return a User dir for UserVirtualStorage
	 * @throws InstantiationException if an Object instantiate error occur
	 */
	public abstract File getAvatarDir(Context context) throws InstantiationException;

	/**
	 * Gets user profile avatar url.
	 *
	 * @return the user profile avatar url
	 */
	public abstract String getUserProfileAvatarUrl();


}
