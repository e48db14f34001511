/*
 * Shows a user's avatar image in a settings screen and lets the user remove it. When the
 * preference joins a hierarchy, onSetInitialValue looks up the avatar file for the captured user
 * in the ObjectStore's root directory, decodes it into _drawable and calls notifyChanged. That
 * call makes onBindView redraw the row: with an image it shows it and adds a click that asks
 * before removing it, and without one it shows a placeholder summary. setDrawableFromUri is how
 * images change: it copies the content behind a Uri into the user's directory under a fixed file
 * name, or deletes that file when given null. Nothing is written to shared preferences, since
 * persistence is turned off.
 */
package pl.torvavik.base.android.views.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.AspectRatioImageView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;

public class ImageViewPreference extends Preference {

    /**
     * One file name is used for lookup, copy and delete, so all three reach the same file inside
     * each user's root directory.
     */
    private static final String AVATAR_FILENAME = "avatar.bmp";
    /**
     * Holds the decoded avatar, and null means no avatar; this field alone picks the branch in
     * onBindView.
     */
    private Drawable _drawable;
    private ISUser _user;

    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    /**
     * Used only to resolve per-user directories, and it is assigned once in the constructor.
     */
    private final ObjectStore<ImageViewPreference> _imageViewPreferenceStateControl;

    public ImageViewPreference(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.image_view_preference);
        init(context, attrs);
        _imageViewPreferenceStateControl = new ObjectStore<>(getContext());
        // The user is read once here, so every later lookup, copy and delete goes to this user's
        // directory.
        _user = SM.getDefault().getCurrentUser();
        // The avatar lives in a file, so the framework must not store a value for this key.
        setPersistent(false);
    }

    public ImageViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ImageViewPreference(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imageViewPreference);
        a.getResourceId(R.styleable.imageViewPreference_imageViewState, 0);
        // Recycling returns the styled-attribute buffer, so the array must not be read after this
        // line.
        a.recycle();
    }


    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Passing true makes the stored avatar file load on every attach, whether or not a
        // persisted value exists.
        onSetInitialValue(true, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        AspectRatioImageView imageView = (AspectRatioImageView) view.findViewById(R.id.imageView);
        if (_drawable != null) {

            // Clearing the summary leaves the row to the image alone while an avatar is set.
            setSummary((String) null);
            imageView.setAspectRatioEnabled(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExtendedDialog usun = ExtendedDialog.createThemedDialog(getContext(),"Czy usunąć?","Czy chcesz usunc swój awatar z aplikacji?");
                    usun.setButton(DialogInterface.BUTTON_NEGATIVE, "Usuń", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null Uri takes the delete branch of setDrawableFromUri, which
                            // removes the file, clears _drawable and rebinds.
                            setDrawableFromUri(null);
                            dialog.dismiss();
                        }
                    });
                    usun.show();
                }
            });
        } else {
            // The click listener is removed so an empty row offers no removal dialog.
            imageView.setOnClickListener(null);
            imageView.setAspectRatioEnabled(false);
            setSummary("Obecnie brak ustawionego avatara");
        }
        imageView.setDominantMeasurement(0);
        imageView.setImageDrawable(_drawable);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Returns the avatar file only if it exists on disk; a null subdirectory, a missing file or an
     * InstantiationException from the store all give null.
     */
    @Nullable
    private File getUserFile(ISUser sUser) {
        try {
            File findedFile;
            File rootDir = _imageViewPreferenceStateControl.getRootDir(sUser);
            File subFileDir = _imageViewPreferenceStateControl.getSubDir(rootDir, AVATAR_FILENAME);
            if (subFileDir != null && subFileDir.exists()) {
                findedFile = subFileDir;
            } else {
                findedFile = null;
            }
            return findedFile;
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        getLogger().error("CALLED SET INITIAL");
        if (restoreValue) {
            // If no file is found, _drawable keeps its current value, which is null on the first
            // attach.
            File userFileDrawable = getUserFile(_user);
            if (userFileDrawable != null) {
                setDrawableFromFile(userFileDrawable);
            }
        }
    }

    /**
     * Any exception thrown here is printed and stops the method, so the shown image stays as it
     * was.
     */
    public void setDrawableFromUri(Uri uri) {
        try {
            File rootDir = _imageViewPreferenceStateControl.getRootDir(_user);
            if (uri != null) {
                InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                // The stream is written under AVATAR_FILENAME in the user's root directory,
                // replacing the previous avatar, and the returned file is decoded at once.
                File fileFromStream = UtilsStreams.getFileFromStream(getContext(), inputStream, AVATAR_FILENAME, rootDir);
                setDrawableFromFile(fileFromStream);

            } else {
                //usuwamy plik z danymi awatara z katalogu;
                File toDelete = _imageViewPreferenceStateControl.getSubDir(rootDir, AVATAR_FILENAME);
                toDelete.delete();
                // The image is cleared whether or not the delete succeeded.
                setDrawableFromFile(null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Decodes the file into a full 32-bit ARGB bitmap and wraps it as a Drawable; a null file
     * gives null.
     */
    private Drawable getUserFileDrawable(File fileDrawable) {
        if (fileDrawable != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // BitmapFactory returns null when the file cannot be decoded as an image.
            Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(fileDrawable).getPath(), options);
            Drawable drawable = UtilsGraphics.convertBitmapToDrawable(getContext(), bitmap);
            return drawable;
        }
        return null;
    }

    private void setDrawableFromFile(File file) {
        _drawable = getUserFileDrawable(file);
        // notifyChanged triggers a rebind, so onBindView applies the new _drawable.
        notifyChanged();
    }

}
