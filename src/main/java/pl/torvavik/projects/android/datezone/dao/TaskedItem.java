package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

/**
 * Item (profile or gallery item) on which tasks run: the task for a code is built by
 * {@link pl.torvavik.projects.android.datezone.dao.sets.Tasks} and reads the item's task URL and
 * query ({@link Item#getTaskUrl(int)}, {@link Item#getTaskQuery(int)}).
 * Item is named raw because a profile is already a raw {@code UserProfile2} item.
 *
 * @param <T> type the task callbacks receive
 */
@SuppressWarnings("rawtypes")
public interface TaskedItem<T> extends Item {

    /**
     * Runs the task of the given code for this item, reporting to the callbacks.
     */
    void executeTask(int taskCode, ItemTaskCallbacks<T> iOnItemTask);
}
