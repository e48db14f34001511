package pl.torvavik.projects.android.datezone.threads;

import pl.torvavik.projects.android.datezone.dao.IElement;

/**
 * Forum link of a notification row: its text and href.
 */
public interface ForumElement2 extends IElement {
}
