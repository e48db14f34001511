/*
 * downloadFile enqueues a DownloadManager request that saves to the app's external Downloads
 * directory. It also registers a receiver for DOWNLOAD_COMPLETE on the application context. When
 * the broadcast for its own id arrives, the receiver unregisters itself and calls openDownloaded.
 * openDownloaded opens the file through a FileProvider content URI with the APK MIME type. The
 * returned id is the only handle the caller gets.
 */
package pl.torvavik.os.android.web.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;

import java.io.File;

import pl.torvavik.base.common.logger.BaseLogger;

/**
 * Downloads a file (an APK update) with the system DownloadManager into the app's external
 * Downloads directory and, once done, opens it through the app's FileProvider.
 */
@Keep
public class UtilsDownload {

    private static final String TAG = "UDL";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * @param authority the FileProvider authority the file is shared through
     * @param url       the address to download
     * @param fileName  the name to save it under
     * @return the DownloadManager id, or -1 when nothing was started
     */
    public long downloadFile(final Context context, final String authority, String url, String fileName) {
        if (context == null || url == null || fileName == null) {
            return -1L;
        }
        final Context appContext = context.getApplicationContext();
        final File target = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // An older file of the same name is removed so a stale copy is not opened later. If the
        // delete fails, it is only logged and the download still goes ahead.
        if (target.exists() && !target.delete()) {
            BaseLogger.get().warn(TAG, ":downloadFile() cant remove old {}", String.valueOf(target));
        }
        DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1L;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setMimeType(APK_MIME)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(target));
        final long id = manager.enqueue(request);
        // Registered on the application context so it outlives the calling Activity. It receives
        // completions of every download, hence the id check.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Broadcasts for other downloads are ignored and leave the receiver registered.
                if (id != intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)) {
                    return;
                }
                // Unregistered before the file is opened, so the receiver acts only once.
                ctx.unregisterReceiver(this);
                openDownloaded(ctx, authority, target);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        BaseLogger.get().info(TAG, ":downloadFile() {} -> {} as {}", new Object[]{url, target, id});
        return id;
    }

    static void openDownloaded(Context context, String authority, File file) {
        // A download can finish without a usable file, so the file may be absent when the
        // broadcast arrives.
        if (!file.exists()) {
            BaseLogger.get().warn(TAG, ":openDownloaded() {} missing", String.valueOf(file));
            return;
        }
        try {
            // Throws if the authority is not configured or does not cover this path; the catch
            // below logs that case.
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            Intent open = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, APK_MIME)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        } catch (Exception e) {
            BaseLogger.get().warn(TAG, ":openDownloaded() {} failed - {}", new Object[]{file, e.getMessage()});
        }
    }
}
