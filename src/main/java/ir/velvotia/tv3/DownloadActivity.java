/*
 * Lists videos saved on the device and, when the intent carries video details, adds a downloader
 * fragment for a new download to the same list container. Each saved video is a set of three files
 * sharing one base name in the TV3 folder: a .inf file whose first line is the title, a .tmb
 * thumbnail and the .vid video. onCreate picks the folder, scans it for .inf files and passes each
 * complete set to addVideoItemToList. That method inflates a row with play and delete actions, and
 * deleting a row removes all three files along with it.
 */
package ir.velvotia.tv3;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velvotia.tv3.fragment.DownloaderFragment;
import ir.velvotia.tv3.util.RoundedTransformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Set once in onCreate before the scan and also passed to the downloader fragment, so saved
     * videos and new downloads share one folder.
     */
    private String defaultDownloadPath = "";
    private LinearLayout llData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        Global.setupActionBar(this, R.layout.actionbar_simple);
        if (getSupportActionBar() != null) {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(R.string.download);
        }

        llData = (LinearLayout) findViewById(R.id.llData);

        String sdcardStatus = Environment.getExternalStorageState();
        // External storage is used only when it is mounted; otherwise the folder is placed under
        // the data directory.
        if (sdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
            defaultDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TV3/";
        } else {
            defaultDownloadPath = Environment.getDataDirectory().getAbsolutePath() + "/TV3/";
        }

        // mkdir creates only the last path level and its result is not checked; a folder that
        // still does not exist makes listFiles below return null.
        if (!new File(defaultDownloadPath).exists()) {
            new File(defaultDownloadPath).mkdir();
        }

        // An exception from any item, such as an unreadable .inf file, leaves the loop at that
        // point, so files after it are not listed.
        try {
            File downloadedFiles = new File(defaultDownloadPath);

            File[] videoList = downloadedFiles.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".inf");
                }
            });

            llData.removeAllViews();
            // A null array means the folder could not be listed, so the not-found panel replaces
            // the scroll view; an empty array only leaves the list empty.
            if (videoList != null) {
                // list only videos whose .vid and .tmb files are both present
                for (File file : videoList) {
                    boolean hasVid = new File(file.getAbsolutePath().replace(".inf", ".vid")).exists();
                    if (new File(file.getAbsolutePath().replace(".inf", ".tmb")).exists() && hasVid) {
                        addVideoItemToList(file.getAbsolutePath());
                    }
                }
            } else {
                findViewById(R.id.svBaseLayout).setVisibility(View.GONE);
                findViewById(R.id.rlNotFound).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        // Extras are read only on a fresh start; after recreation the fragment manager restores
        // the fragment it already holds, and adding it again would show a second downloader.
        if (bundle != null && savedInstanceState == null) {
            String videoUrl = bundle.getString("videoUrl", "");
            String videoThumbUrl = bundle.getString("videoThumbUrl", "");
            String videoTitle = bundle.getString("videoTitle", "");
            // The size stays a string, defaulting to "0" when the extra is missing.
            String videoTotalSize = bundle.getString("videoTotalSize", "0");

            Bundle downloaderBundle = new Bundle();
            downloaderBundle.putString("videoUrl", videoUrl);
            downloaderBundle.putString("videoTitle", videoTitle);
            downloaderBundle.putString("videoTotalSize", videoTotalSize);
            downloaderBundle.putString("defaultDownloadPath", defaultDownloadPath);
            downloaderBundle.putString("videoThumbUrl", videoThumbUrl);

            Fragment fragDownloader = new DownloaderFragment();
            fragDownloader.setArguments(downloaderBundle);
            FragmentManager fragMan = getFragmentManager();
            FragmentTransaction fragTrans = fragMan.beginTransaction();
            // The fragment shares llData with the saved rows, and the scroll view is forced
            // visible even if the scan had switched to the not-found panel.
            fragTrans.add(R.id.llData, fragDownloader);
            fragTrans.commit();
            findViewById(R.id.svBaseLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rlNotFound).setVisibility(View.GONE);
        }

    }

    /**
     * Builds one row from a .inf path and appends it to llData, reading only the first line of the
     * file as the title. It returns null when a thumbnail file was found and handed to the image
     * loader, and the thumbnail view otherwise; read errors propagate to the caller.
     */
    public ImageView addVideoItemToList(String filePath) throws Exception {

        final View downloaderLayout = getLayoutInflater().inflate(R.layout.item_download_exist, null);
        File file = new File(filePath);
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String videoTitle = bufferedReader.readLine();
        bufferedReader.close();

        // Strips the extension to get the shared base name, e.g. /x/TV3/clip.inf becomes
        // /x/TV3/clip, which then takes .inf, .tmb and .vid.
        final String videoFilesPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("."));

        ((TextView) downloaderLayout.findViewById(R.id.tvTitle)).setText(videoTitle);

        downloaderLayout.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alert
                new AlertDialog.Builder(DownloadActivity.this)
                        .setTitle(R.string.delete_video)
                        .setMessage(R.string.MSG_DELETE_VIDEO)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // All three files of the set are deleted before the row is
                                        // taken out of the list, and the user must confirm first
                                        // because the dialog cannot be cancelled.
                                        new File(videoFilesPath + ".inf").delete();
                                        new File(videoFilesPath + ".tmb").delete();
                                        new File(videoFilesPath + ".vid").delete();

                                        llData.removeView(downloaderLayout);
                                    }
                                })
                        .setNegativeButton(R.string.no, null).show();
            }
        });

        final File videoFile = new File(videoFilesPath + ".vid");
        downloaderLayout.findViewById(R.id.ivThumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A generic view intent with a video MIME type lets the user pick an installed
                    // player; failures such as no matching app are caught, so the tap then does
                    // nothing.
                    intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        llData.addView(downloaderLayout);

        ImageView ivVideoThumb = (ImageView) downloaderLayout.findViewById(R.id.ivThumbnail);
        File thumbFile = new File(file.getAbsolutePath().replace(".inf", ".tmb"));
        if (thumbFile.exists()) {
            Uri imageUrl = Uri.fromFile(thumbFile);
            // The corner radius comes from a dimension resource, and fit() scales the image to the
            // size of the thumbnail view.
            int radius = getResources().getDimensionPixelSize(R.dimen.default_round_corner);
            RoundedTransformation roundedTransformation =
                    new RoundedTransformation(radius, false, true, false, true, 0);
            Global.mPicasso.load(imageUrl)
                    .fit()
                    .transform(roundedTransformation)
                    .into(ivVideoThumb);
            ivVideoThumb = null;
        }
        return ivVideoThumb;
    }

}
