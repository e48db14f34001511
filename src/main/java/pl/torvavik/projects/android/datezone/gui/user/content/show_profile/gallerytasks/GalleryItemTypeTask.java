/*
 * Gallery-item task that adds no behaviour of its own: both constructors forward the task code,
 * item, callbacks and optional priority to RawItemTask, and execution is inherited unchanged.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks;

import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

public class GalleryItemTypeTask extends RawItemTask<GalleryItem> {
	public GalleryItemTypeTask(int opTaskCode, GalleryItem item, ItemTaskCallbacks<GalleryItem> task) {
		super(opTaskCode, item, task);
	}

	public GalleryItemTypeTask(int opTaskCode, GalleryItem item, ItemTaskCallbacks<GalleryItem> task, @TaskPriority int priority) {
		super(opTaskCode, item, task, priority);
	}
}
