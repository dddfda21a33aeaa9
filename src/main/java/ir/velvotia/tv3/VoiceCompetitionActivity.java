/*
 * This activity lets a user sing over a video. It plays a video file from external storage,
 * records the microphone into an MP4 file, and can play that recording back together with the
 * video or upload it. Two toggle buttons drive everything. Checking record starts the video muted
 * and starts a MediaRecorder. Unchecking play stops any recording and replays the video with
 * sound. The shared flag show_test tells onPrepared whether to mute the video, and mRecorder being
 * non-null marks a recording in progress. Sending needs a logged-in user and a file of at most 50
 * MB. Downloading fetches the video into the tv3_videos folder.
 */
package ir.velvotia.tv3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import ir.velvotia.karinautils.app.ParentActionBarActivity;
import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontCorrector;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.font.FontNames;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;
import ir.velvotia.tv3.util.DownloadVideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Also acts as the click, prepare, error and completion listener for its own buttons and video
 * view, so these callbacks share the fields declared at the end of the class.
 */
public class VoiceCompetitionActivity extends ParentActionBarActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Wires up the views and listeners, then builds the full recording path. The paths must be
     * ready before any button callback runs.
     */
    @Override
    protected void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.activity_voice_competition);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(R.drawable.home);
        // The title is entry 10 of the drawer item array, passed through the font corrector for
        // the YEKAN font.
        actionBar.setTitle(FontCorrector.corrector(context, getResources().getStringArray(R.array.drawerItems)[10], FontNames.YEKAN));

        btDownload = (TextView) findViewById(R.id.btDownload);
        btDownload.setOnClickListener(this);
        btSend = (TextView) findViewById(R.id.btSend);
        btSend.setOnClickListener(this);

        btPlay = (ToggleButton) findViewById(R.id.btPlay);
        btRecord = (ToggleButton) findViewById(R.id.btRecord);
        btPlay.setTypeface(FontFace.getInstance(context).getCOMBINED());
        btRecord.setTypeface(FontFace.getInstance(context).getCOMBINED());

        // Checked play button means the video is paused
        btPlay.setChecked(true);
        // When play is unchecked, the record toggle is cleared and recording is stopped before
        // showFile restarts the video with sound. StopRecordVoice may run twice here, once through
        // the record listener, but the second call does nothing because mRecorder is already null.
        btPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    videoView.pause();
                } else {
                    btRecord.setChecked(false);
                    StopRecordVoice();
                    showFile();
                }
            }
        });
        btRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking play first fires its listener only if play was unchecked, and that
                    // pauses the video. RecordVoice then replaces the video source and starts it
                    // from the beginning.
                    btPlay.setChecked(true);
                    videoView.pause();
                    RecordVoice();
                } else {
                    StopRecordVoice();
                }
            }
        });

        mpSound = new MediaPlayer();
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        // filePathVoice already holds root plus "/tv3_voice/", so this gives
        // root/tv3_voice/seda.mp4. That is the same file RecordVoice builds from fileNameVoice,
        // which lets sendFile and playRecordedSong find it.
        filePathVoice = filePathVoice + "seda.mp4";
        fileNameVoice = "seda.mp4";
        TextView tvSongName = (TextView) findViewById(R.id.tvSong);
        tvSongName.setOnClickListener(this);
        tvSongName.setText(tvSongName.getText().toString() + " " + fileNameVoice);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Stops any recording so the recorder is finished and released, then frees the playback
     * player.
     */
    @Override
    protected void onDestroy() {
        StopRecordVoice();
        mpSound.release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // show_test is true while recording or replaying the voice track, so the video's own audio
        // is silenced in those modes.
        float max = 5.0f;
        if (show_test)
            mp.setVolume(0, 0);
        else
            mp.setVolume(max, max);

        // isPlay is never cleared. Only the first preparation starts playback here, and later
        // playback is started explicitly by the callers.
        if (!isPlay) {
            videoView.start();
            isPlay = true;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(context, getResources().getString(R.string.showError), Toast.LENGTH_LONG).show();
        // Returning true marks the error as handled, so VideoView shows no dialog of its own; only
        // the toast appears.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btDownload:
                DownloadFile();
                break;
            case R.id.btSend:
                // Recording is stopped before sending so the recorder has finished the file before
                // its length is read and it is uploaded.
                btRecord.setChecked(false);
                StopRecordVoice();
                if (AppValuesManager.getUserState(this) == AppValuesManager.userStates.Login)
                    sendFile();
                else
                    showSuitableDialog(AppValuesManager.getUserState(this));
                break;
            case R.id.tvSong:
                playRecordedSong();
                break;
        }
    }

    /**
     * Does nothing when no recording is active, so callers may invoke it freely. It also stops
     * video playback whenever a recording ends.
     */
    private void StopRecordVoice() {
        if (mRecorder != null) {
            videoView.stopPlayback();
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio was captured, as when recording is turned off at once
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Plays the saved voice file through mpSound while the video restarts muted. reset() is needed
     * so setDataSource can be called again on a player that was used before. The audio is prepared
     * synchronously and started just before the video.
     */
    private void playRecordedSong() {
        mpSound.reset();
        show_test = true;
        if (videoView != null)
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        // The video file is built lazily from root/tv3_videos/fileName, the same path used by
        // prepareVideoView, showFile and DownloadFile.
        if (file == null) {
            String path = root + "/tv3_videos/" + fileName;
            file = new File(path);
        }
        try {
            // If setting the source fails, as before any recording exists, the error is printed and
            // nothing is played.
            mpSound.setDataSource(context, Uri.parse(filePathVoice));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            mpSound.prepare();
            mpSound.start();
            videoView.setVideoURI(Uri.fromFile(file));
            videoView.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the title and message for the user's state. Any other state, such as Login, leaves
     * both empty. Yes opens the login/register screen and No only closes the dialog.
     */
    protected void showSuitableDialog(AppValuesManager.userStates userState) {
        String title = "";
        String message = "";
        switch (userState) {
            case New:
                title = Farsi.Convert(getResources().getString(R.string.new_title));
                message = Farsi.Convert(getResources().getString(R.string.new_register));
                break;
            case Register:
                title = Farsi.Convert(getResources().getString(R.string.register_title));
                message = Farsi.Convert(getResources().getString(R.string.register_cnfm));
                break;
            case Logout:
                title = Farsi.Convert(getResources().getString(R.string.login_title));
                message = Farsi.Convert(getResources().getString(R.string.login_lgn));
                break;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(context, LoginRegisterActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * file_voice is set by RecordVoice. If no recording was made in this session, the known path
     * is checked on disk, and the user gets a no-data toast when the file is missing.
     */
    private void sendFile() {
        if (file_voice != null)
            startSeandingFile();
        else {
            file_voice = new File(filePathVoice);
            if (file_voice.exists())
                startSeandingFile();
            else
                Toast.makeText(context, R.string.no_data, Toast.LENGTH_LONG).show();
        }
    }

    private void startSeandingFile() {
        // For example, 52,428,800 bytes is 51,200 KB, which is exactly 50.0 MB. That is not over
        // the limit, so it is sent; one byte more triggers the large-file dialog.
        double bytes = file_voice.length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        if (megabytes > 50)
            showDialogLargeSize();
        else {
            initProgressDialog();
            try {
                // Uploads with the stored username and password. On success it shows a toast,
                // closes the dialog and leaves the activity. On error the returned code is shown
                // and the activity stays open.
                new UserInfo().sendImageVideo(context, AppValuesManager.getUsername(context), AppValuesManager.getUserPass(context), file_voice, file_voice.getName(), "7060", new UserInfo.UserListener() {
                    @Override
                    public void onDone() {
                        Toast.makeText(context, getResources().getString(R.string.file_sent), Toast.LENGTH_LONG).show();
                        prgDialog.dismiss();
                        onBackPressed();
                    }

                    @Override
                    public void onError(String code) {
                        Toast.makeText(context, code, Toast.LENGTH_LONG).show();
                        prgDialog.dismiss();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.file_not_sent), Toast.LENGTH_LONG).show();
                prgDialog.dismiss();
            }
        }
    }

    private void showDialogLargeSize() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_large_file_title)
                .setMessage(R.string.error_large_file_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    protected void initProgressDialog() {
        prgDialog = new ProgressDialog(context);
        // The dialog is not cancelable, so it stays until onDone, onError or the
        // FileNotFoundException handler dismisses it.
        prgDialog.setCancelable(false);
        prgDialog.setTitle(getResources().getString(R.string.sending_file_title));
        prgDialog.setMessage(getResources().getString(R.string.sending_file_message));
        prgDialog.show();
    }

    /**
     * Deletes the previous recording, restarts the video muted, and starts recording into
     * filePathVoice.
     */
    private void RecordVoice() {
        show_test = true;
        prepareVideoView();
        String path = root + "/tv3_voice";
        File myDir = new File(path);
        myDir.mkdirs();
        file_voice = new File(myDir, fileNameVoice);
        if (file_voice.exists())
            file_voice.delete();

        videoView.start();
        mRecorder = new MediaRecorder();
        // MediaRecorder requires this order: the source before the output format, and the format
        // before the encoder, all before prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(filePathVoice);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
    }

    /**
     * Stops any current playback and loads the video source without starting it; RecordVoice
     * starts it afterwards.
     */
    private void prepareVideoView() {
        if (videoView != null)
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        if (file == null) {
            String path = root + "/tv3_videos/" + fileName;
            file = new File(path);
        }
        videoView.setVideoURI(Uri.fromFile(file));
    }

    /**
     * Clearing show_test makes onPrepared give the video its sound back.
     */
    private void showFile() {
        show_test = false;
        if (file == null) {
            String path = root + "/tv3_videos/" + fileName;
            file = new File(path);
        }
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.start();
    }

    /**
     * The local file shadows the field and only checks whether the video was already downloaded.
     * If it exists, a toast is shown and nothing is fetched.
     */
    private void DownloadFile() {
        String path = root + "/tv3_videos";

        File myDir = new File(path);
        myDir.mkdirs();

        File file = new File(myDir, fileName);
        if (!file.exists()) {
            try {
                saveVideoToSDcard(link);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.exist_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the DownloadVideo task with the dialog and the target file name. Cancelling the
     * dialog cancels the task, allowing it to be interrupted.
     */
    private void saveVideoToSDcard(String url) throws IOException {
        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("downloading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        final DownloadVideo downloadTask = new DownloadVideo(context, mProgressDialog, fileName);
        downloadTask.execute(url);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                downloadTask.cancel(true);
            }
        });
    }

    /**
     * Returns the screen to paused and idle when the video ends. Unchecking record already runs
     * StopRecordVoice through its listener, so the direct call finds mRecorder null. Checking play
     * pauses the video, and the voice player is reset for the next replay.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        btRecord.setChecked(false);
        StopRecordVoice();
        btPlay.setChecked(true);
        videoView.pause();
        if (mpSound != null)
            mpSound.reset();
    }

    ProgressDialog prgDialog;
    String link = "http://media.example/media/video/seda-aroosak/jigar.flv";
    VideoView videoView;
    MediaPlayer mpSound;
    /**
     * Set after the first automatic start in onPrepared and never cleared.
     */
    boolean isPlay = false;
    TextView btDownload;
    TextView btSend;
    ToggleButton btPlay;
    ToggleButton btRecord;
    String fileName = "seda.flv";
    /**
     * Base for the tv3_videos and tv3_voice folders, read once when the activity object is
     * created.
     */
    String root = Environment.getExternalStorageDirectory().toString();
    String filePathVoice = root + "/tv3_voice/";
    String fileNameVoice;
    /**
     * Created on first use and then reused by every playback method.
     */
    File file;
    File file_voice;
    private MediaRecorder mRecorder = null;
    /**
     * True while recording or replaying the voice track; onPrepared mutes the video while it is
     * set.
     */
    private boolean show_test = false;
}
