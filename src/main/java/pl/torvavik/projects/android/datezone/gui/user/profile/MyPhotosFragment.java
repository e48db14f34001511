/*
 * Picture variant of the album screen: gives MyAlbumFragment its album and item mode strings and
 * the select-picture and add-picture labels, plus the pictures title.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;

import pl.torvavik.base.common.R;

public class MyPhotosFragment extends MyAlbumFragment {
    @Override
    protected String getAlbumMode() {
        return "albumy_zdjec";
    }

    @Override
    protected int getResIdSelectFAB() {
        return R.string.select_picture;
    }

    @Override
    protected int getResIdTitleFAB() {
        return R.string.add_picture;
    }

    @Override
    protected String getAlbumItemMode() {
        return "galeria";
    }

  @Override
  public String onGetTitle(Context context) {
    // Without a context this gives null rather than an empty title.
    return context!=null?context.getResources().getString(R.string.pictures_albums_fragment_title):null;
  }

}
