/*
 * Maps numeric task codes to ItemTask objects for profiles and gallery items. getProfileTask
 * returns a dedicated task for most codes. Codes -1 and 1 fall out of the switch and get a
 * GetProfileItemTask, and -1 first refreshes the profile. getItemTask handles the gallery rating,
 * action and type codes. Unknown codes in either method throw NoSuchElementException.
 */
package pl.torvavik.projects.android.datezone.dao.sets;

import java.util.NoSuchElementException;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks.GalleryItemActionTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks.GalleryItemRateTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks.GalleryItemTypeTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.GetFriendsOrGroupsItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.GetProfileItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStarter;

public class Tasks {

    public static ItemTask<pl.torvavik.projects.android.common.dao.UserProfile2> getProfileTask(
            int itemTaskCode,
            pl.torvavik.projects.android.common.dao.UserProfile2 item,
            ItemTaskCallbacks iOnItemTask) throws NoSuchElementException {

        // Passed as the last constructor argument to each task; GetProfileItemTask gets twice
        // this, 10.
        final int always = 5;
        switch (itemTaskCode) {
            case -1:
                // Shows a waiting message through the callbacks before the profile is marked
                // invalid and fetched again from CreatedProfiles.
                iOnItemTask.setProgress(iOnItemTask.getExecutorProcessor(),
                        iOnItemTask.getContext()
                                .getResources().getString(R.string.please_wait_refreshing_profile));
                item.setInvalidate();
                try {
                    // Replaces the local item, so the task built after the switch works on the
                    // cached profile rather than the one passed in.
                    item = CreatedProfiles.getProfileForName(
                            item.getProfileName(), Classes.CLASS_PROFILE);
                    // continue as a regular profile fetch
                    itemTaskCode = 1;
                    iOnItemTask.requestInvalidateActionView(iOnItemTask.getRootView());
                } catch (Exception e) {
                    // If the fetch fails, item and code stay as they were, so a GetProfileItemTask
                    // with code -1 and the invalidated item is still returned.
                    e.printStackTrace();
                }
                // Leaves the switch so that both -1 and 1 reach the GetProfileItemTask below.
                break;

            case 1:
                break;

            case 3:

                return new ItemTask<pl.torvavik.projects.android.common.dao.UserProfile2>
                        (itemTaskCode, item, iOnItemTask, always) {
                    @Override
                    public void execute() {
                        // Built when execute runs, not when the task is created, and posted to the
                        // UI thread through the callbacks' executor.
                        ConversationStarter c = new ConversationStarter(
                                getIOnItemTask().getContext(),
                                getItem(), true);

                        getIOnItemTask()
                                .getExecutorProcessor()
                                .executeOnUIThread(c);
                    }
                };

            case 4:
            case 5:
                return new RawItemTask<>(itemTaskCode, item, iOnItemTask, always);

            case 6:
            case 7:
                return new GetFriendsOrGroupsItemTask(itemTaskCode, item, iOnItemTask, always);

            case 300:
            case 301:

                return new ItemTask<pl.torvavik.projects.android.common.dao.UserProfile2>
                        (itemTaskCode, item, iOnItemTask, always) {
                    @Override
                    public void execute() {
                        // Does no work of its own and reports completion at once with the task's
                        // code and item.
                        getIOnItemTask().onItemTaskDone(getItemTaskCode(), getItem());
                    }
                };

            default:
                // Example: code 2 reaches here, as does any other code not listed.
                throw new NoSuchElementException("No associated task for id: " + itemTaskCode);
        }
        // Reached only by codes -1 and 1; example: code 1 yields GetProfileItemTask(1, item,
        // callbacks, 10).
        return new GetProfileItemTask(itemTaskCode, item, iOnItemTask, always * 2);
    }

    public static ItemTask<GalleryItem> getItemTask(final int itemTaskCode,
                                                    GalleryItem galleryItem,
                                                    ItemTaskCallbacks<GalleryItem> iOnItemTask) {
        final int always = 5;

        switch (itemTaskCode) {
            case 9:
            case 10:
            case 12:
                // The rate codes read the current rate from the item, so galleryItem must be
                // non-null here.
                return new GalleryItemRateTask
                        (itemTaskCode, galleryItem, iOnItemTask, galleryItem.getRate(), always);

            case 14:
                return new GalleryItemActionTask(itemTaskCode, galleryItem, iOnItemTask, always);

            case 15:
                return new GalleryItemTypeTask(itemTaskCode, galleryItem, iOnItemTask, always);
        }
        // Reached by any code other than 9, 10, 12, 14 and 15.
        throw new NoSuchElementException("No associated task for id: " + itemTaskCode);
    }
}
