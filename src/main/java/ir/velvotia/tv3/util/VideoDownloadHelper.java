package ir.velvotia.tv3.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;

import ir.velvotia.tv3.AppUpdate.VideoDownloadItem;
import ir.velvotia.tv3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VideoDownloadHelper {

    /**
     * Holds each item sent through download, added once when it is queued; items already on disk
     * and opened directly are not listed.
     */
    public static ArrayList<VideoDownloadItem> ITEMS =
            new ArrayList<VideoDownloadItem>();
    /**
     * Item id to a flag telling whether its notification is still wanted; true from creation until
     * dismissNotification sets it false.
     */
    public static HashMap<Integer,Boolean> STATES =
            new HashMap<Integer,Boolean>();
    /**
     * The queue shared by all video downloads, separate from the sound helper's queue.
     */
    public static DownloadManager downloadManager= new DownloadManager(2);
    /**
     * Starts at 100 and increases once per addVideoDownload call; each value is used as item id,
     * download id and notification id at once.
     */
    private static int ID=100;
    private Context ctx;
    private static NotificationManager mNotifyManager;
    /**
     * Created by the first getInstance call, which fixes the context used for notifications and
     * for starting players.
     */
    private static VideoDownloadHelper instance;






    private VideoDownloadHelper(Context ctx){
        this.ctx=ctx;
    }

    public static VideoDownloadHelper getInstance(Context ctx){
        if(instance==null){
            instance=new VideoDownloadHelper(ctx);

        }
        return instance;
    }


    /**
     * Flips the item's flag to false and cancels its notification by id; mNotifyManager must
     * already have been set by showNotification.
     */
    public static void dismissNotification(VideoDownloadItem downloading){
        STATES.put(downloading.getId(),false);
        mNotifyManager.cancel(downloading.getId());
    }

    public void addVideoDownload(String downloadUri,String destinationUri,String nameNotif,String descNotif){


        // e.g. a name "clip.mp4" becomes the external storage root followed by
        // "/tv3_videos/clip.mp4".
        destinationUri=Environment.getExternalStorageDirectory().toString()+"/tv3_videos/"+destinationUri;



        VideoDownloadItem downloadItem= new VideoDownloadItem();
        downloadItem.setDesc(descNotif);
        downloadItem.setName(nameNotif);
        downloadItem.setId(ID);
        downloadItem.setDownloadId(ID);
        // The flag is set before the file check, so an id is spent and a true entry stays even
        // when no download starts.
        STATES.put(ID,true);
        ID++;
        downloadItem.setDestinationUri(destinationUri);
        downloadItem.setDestinationPath(destinationUri);
        downloadItem.setPriority(DownloadRequest.Priority.HIGH);
        downloadItem.setUrl(downloadUri);

        // Existence alone counts as downloaded; whatever lies at the path is opened.
        if(isDownloaded(destinationUri)){
            showVideo(downloadItem);
        }else{

            download(downloadItem);
        }



    }

    /**
     * Wires one request: the builder made here is captured by the listener, so every progress,
     * success or failure callback works on the same notification; the request is then queued, its
     * notification posted, and the item recorded in ITEMS.
     */
    private void download(final VideoDownloadItem downloadRequest) {

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setAutoCancel(true);
        downloadRequest.setDownloadListener(new DownloadListener() {
            // Per-download timing state; startTime stays 0 until the first refresh.
            long startTime;
            long elapsedTime=0;
            @Override public void onStart(int downloadId, long totalBytes) {
                downloadRequest.setState("inProgress");
            }
            @Override
            public void onRetry(int downloadId) {
            }
            @Override
            public void onProgress(final int downloadId, long bytesWritten, long bytesTotal) {
                // throttle notification updates to roughly every 500 ms
                if(elapsedTime > 500) {
                    // Restarts the timing window from this refresh.
                    startTime = System.currentTimeMillis();
                    elapsedTime = 0;
                    // Counts are narrowed to int for the bar and for the item's listener.
                    updateNotification(mBuilder, (int) bytesWritten, (int) bytesTotal, downloadRequest);
                    if(downloadRequest.listener!=null){
                        downloadRequest.listener.onChange((int) bytesWritten,(int) bytesTotal);
                    }
                }else{
                    // Time since the last refresh; on the very first callback startTime is still
                    // 0, so this stores the whole epoch time and the next callback refreshes.
                    Date date = new Date();
                    elapsedTime = date.getTime() - startTime;
                }
            }

            @Override
            public void onSuccess(int downloadId, String filePath) {
                // On success the same builder is reused, keeping the title, icon and tap action
                // while the text changes.
                completeNotification(mBuilder,downloadRequest);
            }

            @Override
            public void onFailure(final int downloadId, int statusCode, String errMsg) {
                // The item id doubles as the download id, so this cancels the matching request;
                // the notification is then flagged off and removed.
                downloadManager.cancel(downloadRequest.getId());
                dismissNotification(downloadRequest);
            }

        });
        downloadManager.add(downloadRequest);
        showNotification(ctx, mBuilder, downloadRequest);
        ITEMS.add(downloadRequest);

    }

    /**
     * Indexes the finished file with the media scanner, swaps the bar for a done message under the
     * same notification id, marks the item downloaded, tells its listener and then opens the
     * video.
     */
    private void completeNotification(NotificationCompat.Builder mBuilder, VideoDownloadItem downloadItem) {
        File file = new File(downloadItem.getDestinationUri());

        try {
            MediaScannerConnection.scanFile(
                    ctx,
                    new String[]{file.getPath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener(){
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    }
            );
        } catch (Exception e) {
            // Scan errors are printed and otherwise ignored, so completion still goes ahead.
            e.printStackTrace();
        }

        mBuilder.setContentText(ctx.getString(R.string.download_title)+" "+downloadItem.getDesc()+" "+ctx.getString(R.string.app_download_done));
             // Zero max and zero progress with indeterminate off hides the bar.
             mBuilder.setProgress(0, 0, false);
             // Reuses the item id, replacing the progress notification in place.
             mNotifyManager.notify(downloadItem.getId(), mBuilder.build());
        downloadItem.setState("downloaded");
        if (downloadItem.listener != null){
                    downloadItem.listener.onDownloaded();
                }
                // play the video
                showVideo(downloadItem);
            }

    private void showVideo(VideoDownloadItem downloadItem) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(downloadItem.getDestinationUri())), "video/*");
        ctx.startActivity(i);


    }

    /**
     * Any file at the path returns true, whatever its size.
     */
    private boolean isDownloaded(String destinationUri){
        File file=new File(destinationUri);
        return file.exists();

    }

    private void showNotification(Context ctx, NotificationCompat.Builder mBuilder, VideoDownloadItem downloadItem) {
        mNotifyManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setContentTitle(ctx.getString(R.string.download_title)+" "+downloadItem.getName())
                .setContentText(downloadItem.getDesc())
                .setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setProgress(100, 0, false);

        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_VIEW);

        notificationIntent.setDataAndType(Uri.fromFile(new File(downloadItem.getDestinationUri())), "video/*");
        // With request code and flags both 0, intents for different file paths differ in their
        // data and so yield separate pending intents.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
        mBuilder.setContentIntent(contentIntent);

// Displays the progress bar for the first time.
        mNotifyManager.notify(downloadItem.getId(), mBuilder.build());






    }

    /**
     * Shows new progress only while the item's flag is true; after dismissal each throttled update
     * cancels the notification again. The unboxed map lookup needs an entry, which
     * addVideoDownload always creates.
     */
    private void updateNotification(NotificationCompat.Builder mBuilder, int bytesWritten, int bytesTotal, VideoDownloadItem downloadItem) {
        if(STATES.get(downloadItem.getId())) {
            // e.g. 3,000,000 written of 12,000,000 fills a quarter of the bar.
            mBuilder.setProgress(bytesTotal, bytesWritten, false);
            mNotifyManager.notify(downloadItem.getId(), mBuilder.build());
        }else{
            dismissNotification(downloadItem);
        }
    }


























}
