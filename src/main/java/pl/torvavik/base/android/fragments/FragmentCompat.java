/*
 * Declares compat-named fragment hooks for permission rationale, permission requests, menu
 * visibility and user-visible hint.
 */
package pl.torvavik.base.android.fragments;

public interface FragmentCompat {
    boolean shouldShowRequestPermissionRationale(String permission);
    void setMenuVisibilityCompat(boolean visibility);
    void setUserVisibleHintCompat(boolean userVisibleHint);


    void requestPermissionsCompat(String[] permissions, int requestCode);

}
