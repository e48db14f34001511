/*
 * Navigation screen for the user's account that hosts four pager pages: base data, photos, videos
 * and password change. The page list is built once on create and handed to NavigationFragment
 * through returnFragmentsVector. The root view is inflated only once and then reused.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

public class NavMyProfileFragment extends NavigationFragment {

  private Vector<PagerFragment> fragments;

  private View profileView;

  @Override
  protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
    super.onGuardCreateSuccess(savedInstanceState);
    // The null check keeps the same page instances if creation runs again on this object. The
    // insertion order is the order of the returned vector.
    if(this.fragments==null) {
        fragments = new Vector<>();
        fragments.add(new MyBaseDataFragment());
        fragments.add(new MyPhotosFragment());
        fragments.add(new MyFilmsFragment());
        fragments.add(new ChangePassword());
    }
  }

  @Override
  public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
    super.onGuardViewCreatedSuccess(view, savedInstanceState);
  }

  @Override
  public String onGetTitle(Context context) {
    return context.getResources().getString(R.string.my_account_fragment_title);
  }

  @Override
  public Vector<PagerFragment> returnFragmentsVector() {
    // Returns null if called before onGuardCreateSuccess has built the list.
    return this.fragments;
  }

  @Override @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Later calls return the cached view instead of inflating a new one.
      if( profileView == null ) {
          profileView = inflater.inflate(R.layout.nav_my_profile_fragment_layout,container,false);

      }
      return profileView;
  }
}
