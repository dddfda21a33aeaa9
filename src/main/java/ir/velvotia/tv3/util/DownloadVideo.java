/*
 * Streams one URL into a named file under tv3_videos on external storage in the background:
 * onPreExecute shows the caller's dialog, doInBackground copies in 8 KB reads and publishes
 * percentages, and onPostExecute dismisses the dialog and shows a done or failed toast.
 */
package ir.velvotia.tv3.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import ir.velvotia.tv3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a video into tv3_videos on external storage, with its progress in the given dialog.
 */
public class DownloadVideo extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private ProgressDialog progressDialog;
    private String fileName;

    public DownloadVideo(Context context, ProgressDialog progressDialog, String fileName) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File dir = new File(Environment.getExternalStorageDirectory(), "tv3_videos");
        // The mkdirs result is ignored; if the directory cannot be made, opening the file throws
        // and the task returns false.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            URLConnection connection = new URL(urls[0]).openConnection();
            // The length is -1 when the server sends none; then no progress is published and the
            // dialog keeps its initial mode.
            int length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int count;
            // Cancellation is checked before each read, so a cancel stops the copy within one
            // buffer.
            while (!isCancelled() && (count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                // total is a long so that total * 100 cannot overflow; 4,194,304 of 8,388,608
                // bytes gives 50.
                if (length > 0)
                    publishProgress((int) (total * 100 / length));
            }
            output.close();
            input.close();
            // A cancelled run falls through to the delete and returns false.
            if (!isCancelled())
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A partial file would pass for a finished download.
        file.delete();
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The first update switches the dialog from indeterminate to a 0 to 100 bar.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        progressDialog.dismiss();
        Toast.makeText(context, done ? R.string.download_done : R.string.download_failed, Toast.LENGTH_LONG).show();
    }
}
