/*
 * Downloads an app update APK, shows its progress in a system notification and launches the
 * package installer once the file is ready. addAppUpdateDownload builds a DownloadItem with a
 * fresh id and either installs a file already in the external cache or calls download. download
 * attaches a listener, enqueues the item on the shared DownloadManager and posts the first
 * notification. Listener callbacks then drive updateNotification, completeNotification and
 * install. STATES, ITEMS and the notification manager are static, so they are shared by every
 * download.
 */
package ir.velvotia.tv3.AppUpdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;

import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DownloadHelper {
    /**
     * Created once by getInstance and kept for the process; later calls ignore their context
     * argument.
     */
    private static DownloadHelper instance;
    /**
     * Every item passed to download is appended here; the shown code never removes any.
     */
    public static ArrayList<DownloadItem> ITEMS = new ArrayList<>();
    /**
     * Assigned only in showNotification, so dismissNotification and the update paths depend on a
     * notification having been shown first.
     */
    private static NotificationManager mNotifyManager;
    /**
     * Maps a notification id to whether progress updates may keep posting it; dismissNotification
     * flips it to false.
     */
    public static HashMap<Integer, Boolean> STATES = new HashMap<>();
    public static DownloadManager downloadManager = new DownloadManager(2);
    private Context ctx;
    /**
     * Next notification and download id, starting at 100 and incremented on each
     * addAppUpdateDownload call, including calls that install a cached file.
     */
    private static int ID=100;

    private DownloadHelper(Context context) {
        this.ctx = context;
    }

    public static DownloadHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DownloadHelper(ctx);
        }
        return instance;
    }

    public static void dismissNotification(DownloadItem item){
        STATES.put(item.getId(), false);
        mNotifyManager.cancel(item.getId());
    }

    public void addAppUpdateDownload(String url, String name, String packageName, String desc) {
        String downloadUri = url;
        // The cache file name joins the package name and the hex of the URL's hashCode, so a URL
        // with hash 255 for package p becomes "p-ff" and the same URL maps to the same file again.
        final String destinationUri = ctx.getExternalCacheDir().toString() + "/" + packageName + "-" + Integer.toHexString(url.hashCode());

        final DownloadItem downloadRequest = new DownloadItem();
        downloadRequest.setPackageName(packageName);
        downloadRequest.setDesc(desc);
        downloadRequest.setName(name);
        downloadRequest.setId(ID);
        downloadRequest.setDownloadId(ID);
        STATES.put(ID, true);
        ID++;
        downloadRequest.setDestinationUri(destinationUri);
        downloadRequest.setDestinationPath(destinationUri);
        downloadRequest.setPriority(DownloadRequest.Priority.HIGH);
        downloadRequest.setUrl(downloadUri);

        // An existing file counts as complete, so an earlier failed or partial file that was left
        // behind would be installed as is.
        if (isDownloaded(destinationUri)) {
            install(downloadRequest);
        } else {
            download(downloadRequest);
        }
    }

    private void download(final DownloadItem downloadRequest) {
        final android.support.v4.app.NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx);

        downloadRequest.setDownloadListener(new DownloadListener() {

            // elapsedTime and startTime throttle progress work to about once per 500 ms for this
            // download.
            long elapsedTime = 0;
            long startTime;

            @Override
            public void onRetry(int id) {

            }

            @Override
            public void onStart(int id, long totalBytes) {
                downloadRequest.setState("inProgress");
            }

            @Override
            public void onProgress(int id, long downloadBytes, long totalBytes) {
                // On the first call startTime is 0, so the else branch sets elapsedTime to the
                // current epoch millis and the second call always fires; later calls fire after
                // more than 500 ms have passed.
                if (elapsedTime > 500) {
                    startTime = System.currentTimeMillis();
                    elapsedTime = 0;
                    // Byte counts are cast to int for the notification progress bar and the
                    // listener.
                    updateNotification(mBuilder, (int) downloadBytes, (int) totalBytes, downloadRequest);
                    if (downloadRequest.listener != null) {
                        downloadRequest.listener.onChange((int) downloadBytes, (int) totalBytes);
                    }
                } else {
                    elapsedTime = new Date().getTime() - startTime;
                }
            }

            @Override
            public void onSuccess(int id, String filePath) {
                completeNotification(mBuilder, downloadRequest);
            }

            @Override
            public void onFailure(int id, int statusCode, String errMsg) {
                // On failure the request is cancelled, the partial file is deleted so the
                // isDownloaded check does not pick it up, and the notification is removed.
                downloadManager.cancel(downloadRequest.getId());
                new File(downloadRequest.getDestinationUri()).delete();
                dismissNotification(downloadRequest);
            }
        });


        downloadManager.add(downloadRequest);
        showNotification(ctx, mBuilder, downloadRequest);
        ITEMS.add(downloadRequest);
    }

    private void completeNotification(NotificationCompat.Builder mBuilder, DownloadItem item) {
        mBuilder.setContentText(ctx.getString(R.string.download_title) + " " + item.getDesc() + " " + ctx.getString(R.string.app_download_done));
        // Max 0 with indeterminate false removes the progress bar and leaves the done text.
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(item.getId(), mBuilder.build());

        item.setState("downloaded");
        if (item.listener != null) {
            item.listener.onDownloaded();
        }

        // After notifying the listener, the installer is opened automatically.
        install(item);
    }

    private boolean isDownloaded(String destinationUrl) {
        File file = new File(destinationUrl);

        return file.exists();
    }

    private void install(DownloadItem downloadRequest) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An ACTION_VIEW on a file Uri with the APK MIME type asks the system to open the package
        // installer.
        intent.setDataAndType(Uri.fromFile(new File(downloadRequest.getDestinationUri())), "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    private void showNotification(Context ctx, android.support.v4.app.NotificationCompat.Builder mBuilder, DownloadItem item) {
        mNotifyManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setContentTitle(ctx.getString(R.string.download_title) + " " + item.getName())
                .setContentText(item.getDesc())
                .setSmallIcon(R.drawable.ic_launcher);
        // Max 100 with 0 progress starts the bar empty; updateNotification later replaces it with
        // real byte totals.
        mBuilder.setProgress(100, 0, false);

        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
        mBuilder.setContentIntent(contentIntent);

        mNotifyManager.notify(item.getId(), mBuilder.build());
    }

    private void updateNotification(NotificationCompat.Builder mBuilder, int downloadBytes, int totalBytes, DownloadItem item) {
        // A download whose state was set to false is dismissed on its next throttled progress tick
        // instead of being reposted.
        if (STATES.get(item.getId())) {
            mBuilder.setProgress(totalBytes, downloadBytes, false);

            mNotifyManager.notify(item.getId(), mBuilder.build());
        }else{
            dismissNotification(item);
        }
    }
}
