/*
 * Downloads one video from the URL in the fragment arguments into defaultDownloadPath as
 * fileName.vid, and shows percent progress with Pause, Play and Delete controls. DownloadVideoTask
 * streams the file on a background thread. Meanwhile the UI thread flips the shared isPaused flag
 * and may replace downloadVideoTask with a fresh task. On success the task writes the title to
 * fileName.inf, removes this fragment and asks DownloadActivity for a list item. It then starts
 * GetVideoThumbTask, which saves a JPEG thumbnail as fileName.tmb and shows it in that item.
 */
package ir.velvotia.tv3.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.velvotia.tv3.DownloadActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public class DownloaderFragment extends Fragment {

    /**
     * File paths are built as defaultDownloadPath + fileName + extension with no separator added,
     * so this value needs a trailing separator for the files to land inside the directory.
     */
    private String defaultDownloadPath;

    private ProgressBar pbProgress;
    private TextView tvPercent;

    private View thisLayout;
    private TextView tvTitle;
    private TextView tvDelete;
    private TextView tvPlay;
    private TextView tvPause;
    private CoordinatorLayout coordinatorLayout;

    private String videoUrl;
    private String videoThumbURL;
    private String videoTitle;
    private String fileName;
    private String videoTotalSize;
    private String videoAuthor;

    /**
     * Written on the UI thread and polled by the background loop; volatile makes each change
     * visible to that thread.
     */
    private volatile boolean isPaused = false;
    /**
     * An AsyncTask can run only once, so resuming after a cancel needs a fresh instance.
     */
    private DownloadVideoTask downloadVideoTask = new DownloadVideoTask();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisLayout = inflater.inflate(R.layout.fragment_downloader, container, false);

        // Looked up in the host activity, not in this layout, to anchor the no-connection
        // Snackbar.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

        Bundle argBundle = getArguments();
        // Without arguments no views are bound, no listeners are set and no download starts.
        if (argBundle != null) {
            videoUrl = argBundle.getString("videoUrl", "");
            videoTitle = argBundle.getString("videoTitle", "");
            videoTotalSize = argBundle.getString("videoTotalSize", "0");
            defaultDownloadPath = argBundle.getString("defaultDownloadPath", "");
            videoThumbURL = argBundle.getString("videoThumbUrl", "");

            tvPercent = (TextView) thisLayout.findViewById(R.id.tvPercent);
            tvTitle = (TextView) thisLayout.findViewById(R.id.tvTitle);
            tvPause = (TextView) thisLayout.findViewById(R.id.tvPause);
            tvPlay = (TextView) thisLayout.findViewById(R.id.tvPlay);
            tvDelete = (TextView) thisLayout.findViewById(R.id.tvDelete);

            tvTitle.setText(videoTitle);
            // fileName is the last URL path segment without its final extension, e.g.
            // ".../media/clip.mp4" gives "clip". A segment without a dot is used whole.
            String fileNameWithExtn = videoUrl.substring(videoUrl.lastIndexOf('/') + 1, videoUrl.length());
            fileName = fileNameWithExtn.lastIndexOf('.') < 0 ? fileNameWithExtn : fileNameWithExtn.substring(0, fileNameWithExtn.lastIndexOf('.'));

            pbProgress = (ProgressBar) thisLayout.findViewById(R.id.pbProgress);

            tvPercent = (TextView) thisLayout.findViewById(R.id.tvPercent);

            thisLayout.findViewById(R.id.tvPause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                }
            });

            thisLayout.findViewById(R.id.tvPlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The task is cancelled only by Delete or by a missing connection. Otherwise
                    // Play just clears the pause flag that the download loop is waiting on.
                    if (downloadVideoTask.isCancelled()) {
                        // The new task reopens the .vid file without append, so resuming after a
                        // cancel starts the download again from the first byte.
                        downloadVideoTask = new DownloadVideoTask();
                        downloadVideoTask.execute(videoUrl);
                    } else
                        isPaused = false;
                }
            });

            thisLayout.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel(false) does not interrupt the thread; the loop sees isCancelled()
                    // after its next read and stops. A cancelled task skips onPostExecute, so no
                    // .inf file is written and nothing is listed.
                    downloadVideoTask.cancel(false);

                    pbProgress.setProgress(0);
                    tvPercent.setText("0%");
                    // Clearing the flag also wakes a paused loop so it can reach the isCancelled()
                    // check.
                    isPaused = false;
                    getActivity().getFragmentManager().beginTransaction().remove(DownloaderFragment.this).commit();
                }
            });

            downloadVideoTask.execute(videoUrl);
        }
        return thisLayout;
    }

    /**
     * Fetches a thumbnail in the background, then on the UI thread saves it as fileName.tmb and
     * shows it in the ImageView given to the constructor.
     */
    private class GetVideoThumbTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView ivVideoThumb;

        public GetVideoThumbTask(ImageView ivVideoThumb) {
            this.ivVideoThumb = ivVideoThumb;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = (InputStream) new URL(imageURL).getContent();
                // Decode Bitmap
                if (input != null)
                    bitmap = BitmapFactory.decodeStream(input);

            } catch (Exception e) {
                e.printStackTrace();
                // A fetch error, or a stream BitmapFactory cannot decode, leaves the result null.
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // A null result makes compress throw inside the try, so no file is written and the
                // ImageView is left as it was. The JPEG is written at quality 80.
                result.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] bitmapBuffer = stream.toByteArray();

                String filePathThumb = defaultDownloadPath + fileName + ".tmb";

                OutputStream output = new FileOutputStream(filePathThumb);

                output.write(bitmapBuffer);

                Uri imageUrl = Uri.parse(filePathThumb);
                ivVideoThumb.setImageURI(imageUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the video URL, publishes progress as percent strings, and returns the written file
     * path, or null on any failure.
     */
    private class DownloadVideoTask extends AsyncTask<String, String, String> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            executionTime = new ExecutionTime();

            // The network check runs on the UI thread before any background work. On failure the
            // task cancels itself, which makes isCancelled() true for Play's check, and the
            // Snackbar offers a retry.
            boolean hasInternet = NetworkUtil.hasNetworkConnection(getActivity());
            if (!hasInternet) {
                cancel(true);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry starts a new task because this cancelled one cannot be
                                // executed again. It is kept, so Play, Pause and Delete act on it.
                                downloadVideoTask = new DownloadVideoTask();
                                downloadVideoTask.execute(videoUrl);
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();

                cancel(true);
            } else {
                // Reset only when a connection exists, so each started download begins its bar at
                // zero.
                pbProgress.setProgress(0);
                tvPercent.setText("0%");
            }
        }

        @Override
        protected String doInBackground(String... videoUrl) {
            String filePath;
            try {
                URL url = new URL(videoUrl[0]);

                URLConnection connection = url.openConnection();
                connection.connect();

                // Opened without append, so an existing file with the same name is overwritten.
                filePath = defaultDownloadPath + fileName + ".vid";
                OutputStream output = new FileOutputStream(filePath);

                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked once per read of up to 1024 bytes. While paused, the
                    // loop sleeps in 100 ms steps with the connection still open. After a break
                    // the partial file is still flushed and closed, and its path is returned.
                    if (isCancelled()) break;
                    while (isPaused) Thread.sleep(100);
                    total += count;// publishing the progress....
                    // total is a long, so total * 100 stays in range for large files. For example,
                    // 512000 of 2048000 bytes gives 25. The string is parsed back to an int in
                    // onProgressUpdate.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any exception, including a bad URL or an interrupt during the pause sleep, makes
                // the result null.
                e.printStackTrace();
                filePath = null;
            }

            return filePath;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the string built in doInBackground.
            int percent = Integer.parseInt(progress[0]);
            pbProgress.setProgress(percent);
            tvPercent.setText(percent + "%");
        }

        /**
         * Writes the info file, removes this fragment and adds the video to the download list
         **/
        @Override
        protected void onPostExecute(String filePath) {
            // Runs on the UI thread, and only for a task that was not cancelled.
            try {
                // A failed download writes no .inf file and is not listed.
                if (filePath == null) return;
                // The .inf file holds only the title, encoded as UTF-8; its path is what
                // DownloadActivity receives.
                String detailPath = defaultDownloadPath + fileName + ".inf";
                OutputStreamWriter outWriter = new OutputStreamWriter(new FileOutputStream(detailPath), Charset.forName("UTF-8").newEncoder());
                outWriter.write(videoTitle);
                outWriter.flush();
                outWriter.close();

                downloadVideoTask.cancel(false);

                pbProgress.setProgress(0);
                tvPercent.setText("0%");
                isPaused = false;
                // commit() only schedules the removal, so the fragment is still attached and
                // getActivity() still returns the host on the next lines.
                getActivity().getFragmentManager().beginTransaction().remove(DownloaderFragment.this).commit();

                String fileInfPath = defaultDownloadPath + fileName + ".inf";
                // DownloadActivity adds the entry and returns the ImageView that the thumbnail
                // task fills.
                ImageView ivVideoThumb = ((DownloadActivity) getActivity()).addVideoItemToList(fileInfPath);
                new GetVideoThumbTask(ivVideoThumb).execute(videoThumbURL);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This also runs after the early return for a null path, so elapsed time is logged
                // for every task that reaches onPostExecute.
                executionTime.showTimeInLog("DownloadVideoTask");
            }
        }
    }
}
