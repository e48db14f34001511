package pl.torvavik.projects.android.datezone.dao;

/**
 * Gallery image linked from a notification: its name and the href of its page.
 */
public interface IImageElement extends IElement {
}
