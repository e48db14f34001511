/*
 * Bit-flag media modes: none 0, one 1, two 2, combinable with OR.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

public @interface MediaKind {
	int MODE_NONE = 0;
	int MODE_ONE = 1 << 0;
	int MODE_TWO = 1 << 1;

}
