/*
 * Video variant of the album screen: gives MyAlbumFragment its album and item mode strings and the
 * select-video and add-video labels.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;

import pl.torvavik.base.common.R;

public class MyFilmsFragment extends MyAlbumFragment {

  @Override
  protected String getAlbumMode() {
    return "albumy_filmy";
  }

  @Override
  protected int getResIdSelectFAB() {
    return R.string.select_video;
  }

  @Override
  protected int getResIdTitleFAB() {
    return R.string.add_video;
  }

  @Override
  protected String getAlbumItemMode() {
    return "filmy";
  }

  @Override
  public String onGetTitle(Context context) {
    // Returns null, not an empty string, when the context is null.
    return context!=null?context.getResources().getString(R.string.video_albums_fragment_title):null;
  }
}
