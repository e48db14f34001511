/*
 * Callback for a menu item chosen on a given album item; the implementer returns a boolean result.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.view.MenuItem;

import pl.torvavik.projects.android.datezone.dao.AlbumItem;

interface AlbumItemSelectListener {
    boolean onAlbumItemSelected(MenuItem item, AlbumItem albumItem);
}
