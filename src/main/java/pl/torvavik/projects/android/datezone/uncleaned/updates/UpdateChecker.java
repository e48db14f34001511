/*
 * Runs update work for a boot thread. applyUpdates queues one task on the app's pooled executor,
 * which fetches collage.jpg and ad2.jpg from their service URLs when they are not already present.
 * It returns at once, without waiting for the downloads.
 */
package pl.torvavik.projects.android.datezone.uncleaned.updates;

import android.content.Context;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.projects.android.datezone.network.URLS;

public class UpdateChecker {
    private final BootThread bootThread;
    private final Context context;

    public UpdateChecker(BootThread bootThread) {
        this.bootThread = bootThread;
        // The Context is read once from the boot thread and then captured by the background task.
        this.context = this.bootThread.getAppContext();
    }

    public boolean applyUpdates(int lastStoredInstalledAppVersionCode) {
        PoolApp.pEx(this.context).execute(new Runnable() {
            @Override
            public void run() {
                UtilsGraphics.downloadFromAdzIfNotExist(context, "collage.jpg", URLS.Torvavik.ClientServiceAddresses.GET_COLLAGE_URL, true);
                UtilsGraphics.downloadFromAdzIfNotExist(context, "ad2.jpg", URLS.Torvavik.ClientServiceAddresses.GET_COLLAGE_URL2, true);
            }
        });
        // Returns true whatever happens to the downloads, which may still be pending when this
        // method returns.
        return true;
    }

    /**
     * Declared as an annotation type but only holds constants; interface-style members like these
     * are implicitly public static final, so they read as plain int codes 15 and 37 to 41.
     */
    public @interface UpdateCodes {

        int UPDATE_CODE_A = 15;
        int UPDATE_CODE_B = 37;
        int UPDATE_CODE_C = 38;
        int UPDATE_CODE_D = 39;
        int UPDATE_CODE_E = 40;
        int UPDATE_CODE_F = 41;
    }
}
