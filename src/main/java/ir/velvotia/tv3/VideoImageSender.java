/*
 * Lets the user capture or pick either a photo or a video, previews it, and uploads it for a
 * comment. The mode comes from the launching intent. init sets up the labels and listeners,
 * onClick starts the camera or picker, and onActivityResult turns the returned item into a
 * preview. Photos are decoded, shrunk to at most 500 pixels a side and re-saved as a JPEG in the
 * field file, while videos are sent as the original file found through picUri. The Done action
 * reads whichever of these was produced, so it depends on a capture or pick having finished first.
 */
package ir.velvotia.tv3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.karinautils.app.ParentActionBarActivity;
import ir.velvotia.karinautils.font.FontCorrector;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.font.FontNames;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoImageSender extends ParentActionBarActivity
    implements View.OnClickListener {
  /**
   * Request codes for startActivityForResult; onActivityResult matches on CAMERA_CAPTURE and
   * SELECT_FROM_DEVICE, and PIC_CROP is not matched there.
   */
  private final int CAMERA_CAPTURE = 1;
  private final int PIC_CROP = 2;
  private final int SELECT_FROM_DEVICE = 3;
  /**
   * Created by initProgressDialog just before the upload and dismissed in each upload callback and
   * in the FileNotFoundException path.
   */
  ProgressDialog prgDialog;
  String fileName;
  /**
   * Source of the current item: a file URI set before launching the camera, or the URI returned by
   * the camera or picker. Done does nothing while it is null.
   */
  private Uri picUri;
  /**
   * Holds the full-size decoded photo or the video thumbnail; photo decoding recycles the previous
   * one before replacing it.
   */
  Bitmap thePic = null;
  private ImageView img;
  private TextView btnDone, btnGallery, btnCamera, btnDoneTitle, btnGalleryTitle,
      btnCameraTitle;
  private LinearLayout llDone, llGallery, llCamera;
  private Context ctx = this;
  private Activity act = this;
  private String imgOrVid, commentId;
  /**
   * True only when the extra "Image_Video_Sender" equals "vid", ignoring case; it selects the
   * video intents, labels, title and send path.
   */
  private boolean switchVid = false;
  public static Bitmap imgBmp;
  /**
   * file is the scaled JPEG written by saveFileImage and sent in photo mode; photo is the target
   * file handed to the camera.
   */
  File file, photo;

  @Override protected void initForm(Bundle savedInstanceState) {
    setContentView(R.layout.activity_avatar_changer);
    init();
  }

  /**
   * Reads the mode and the comment ID from the extras, applies fonts, picks the camera and gallery
   * labels for the mode, and routes clicks on every icon, title and row to onClick so that any
   * part of a row acts the same.
   */
  private void init() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      imgOrVid = extras.getString("Image_Video_Sender");
      commentId = extras.getString("Comment_ID");
      if (imgOrVid.equalsIgnoreCase("vid")) {
        switchVid = true;
      }
    }
    btnDone = (TextView) findViewById(R.id.btnDone);
    btnGallery = (TextView) findViewById(R.id.btnGallery);
    btnCamera = (TextView) findViewById(R.id.btnCamera);
    btnDoneTitle = (TextView) findViewById(R.id.btnDoneTitle);
    btnGalleryTitle = (TextView) findViewById(R.id.btnGalleryTitle);
    btnCameraTitle = (TextView) findViewById(R.id.btnCameraTitle);

    llDone = (LinearLayout) findViewById(R.id.llDone);
    llGallery = (LinearLayout) findViewById(R.id.llGallery);
    llCamera = (LinearLayout) findViewById(R.id.llCamera);

    btnDone.setTypeface(FontFace.getInstance(context).getAWESOME());
    btnGallery.setTypeface(FontFace.getInstance(context).getAWESOME());
    btnCamera.setTypeface(FontFace.getInstance(context).getAWESOME());

    btnDoneTitle.setTypeface(FontFace.getInstance(context).getYEKAN());
    btnGalleryTitle.setTypeface(FontFace.getInstance(context).getYEKAN());
    btnCameraTitle.setTypeface(FontFace.getInstance(context).getYEKAN());

    if (switchVid) {
      btnCameraTitle.setText(R.string.from_camera_video);
      btnCamera.setText(R.string.ic_camera_video);
      btnGallery.setText(R.string.ic_gallery_video);
    } else {
      btnCameraTitle.setText(R.string.from_camera_pic);
      btnCamera.setText(R.string.ic_camera_pic);
      btnGallery.setText(R.string.ic_gallery_pic);
    }

    img = (ImageView) findViewById(R.id.img);
    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_pic_video));

    btnCamera.setOnClickListener(this);
    btnGallery.setOnClickListener(this);
    btnDone.setOnClickListener(this);
    btnCameraTitle.setOnClickListener(this);
    btnGalleryTitle.setOnClickListener(this);
    btnDoneTitle.setOnClickListener(this);
    llCamera.setOnClickListener(this);
    llGallery.setOnClickListener(this);
    llDone.setOnClickListener(this);

    ActionBar actionBar = getSupportActionBar();

    // Enabling Up / Back navigation
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setBackgroundDrawable(
        new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
    actionBar.setIcon(android.R.color.transparent);
    actionBar.setLogo(R.drawable.home);
    actionBar.setTitle(FontCorrector.corrector(context,
        getResources().getString(R.string.title_send_image), FontNames.YEKAN));

    // Replaces the photo title set just above when in video mode.
    if (switchVid) {
      actionBar.setTitle(FontCorrector.corrector(context,
          getResources().getString(R.string.title_send_vid), FontNames.YEKAN));
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Each action has three ids (row, icon and title) mapped to one case.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.llCamera:
      case R.id.btnCamera:
      case R.id.btnCameraTitle:
        //make sure picUri is null
        picUri = null;

        // The name is a timestamp to the second with a .jpg or .mp4 extension by mode, so captures
        // in different seconds get different names while two in the same second share one.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd-HHmmss");
        fileName = null;
        fileName = s.format(new Date()) + ".jpg";
        if (switchVid) {
          fileName = s.format(new Date()) + ".mp4";
        }
        // The target sits in the external storage root; picUri points to it so the photo branch of
        // onActivityResult can decode what the camera wrote there.
        photo = new File(Environment.getExternalStorageDirectory(), fileName);
        picUri = Uri.fromFile(photo);

        Intent cameraIntent;

        if (!switchVid) {
          // create Intent to take a picture and return control to the calling application
          cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri); // set the output file
        } else {
          cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
          cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri); // set the output file
        }
        // start the capture Intent
        startActivityForResult(cameraIntent, CAMERA_CAPTURE);
        break;
      case R.id.llGallery:
      case R.id.btnGallery:
      case R.id.btnGalleryTitle:
        //make sure picUri is null
        picUri = null;

        // Clearing picUri above means a cancelled pick leaves Done ignored rather than resending
        // the previous item.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        if (!switchVid) {
          photoPickerIntent.setType("image/*");
        } else {
          photoPickerIntent.setType("video/*");
        }
        startActivityForResult(photoPickerIntent, SELECT_FROM_DEVICE);
        break;

      case R.id.llDone:
      case R.id.btnDone:
      case R.id.btnDoneTitle:
        if (picUri == null) return;
        File finalFile = null;
        // Video mode resolves the original video file from picUri. Photo mode sends the scaled
        // copy, which is null if no photo has been saved yet, hence the null check below.
        if (switchVid) {
          finalFile = new File(getVideoPath(picUri));
        } else {
          finalFile = file;
        }

        if (finalFile != null) {
          double byteSize = finalFile.length();
          double kbSize = byteSize / 1024;
          double mbSize = kbSize / 1024;
          // The size is in MiB. For example, 52,428,800 bytes gives exactly 50.0 and is still
          // sent, while one more byte exceeds the limit and shows the warning instead of
          // uploading.
          if (mbSize > 50) {
            showDialogLargeSize();
            return;
          }
          // The dialog must exist before sendImageVideo, because both callbacks and the catch
          // block dismiss it.
          initProgressDialog();
          try {
            new UserInfo().sendImageVideo(context, AppValuesManager.getUsername(context),
                AppValuesManager.getUserPass(context), finalFile, finalFile.getName(),
                commentId, new UserInfo.UserListener() {
                  // On success the activity closes through onBackPressed, which calls finish.
                  @Override public void onDone() {
                    Toast.makeText(context, getResources().getString(R.string.file_sent), Toast.LENGTH_LONG)
                        .show();
                    prgDialog.dismiss();
                    onBackPressed();
                  }

                  // The error code string is shown to the user as it is, and the screen stays open
                  // for another try.
                  @Override public void onError(String code) {
                    Toast.makeText(context, code, Toast.LENGTH_LONG).show();
                    prgDialog.dismiss();
                  }

                });
          } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.file_not_sent), Toast.LENGTH_LONG)
                .show();
            prgDialog.dismiss();
          }
        }
        break;
    }
  }

  /**
   * Warning for files over 50 MiB; its OK button only closes the dialog.
   */
  private void showDialogLargeSize(){

    new AlertDialog.Builder(context)
        .setTitle(R.string.error_large_file_title)
        .setMessage(R.string.error_large_file_text)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {

          }
        })
        .show();

  }

  /**
   * Not cancelable, so it stays up until an upload callback or the FileNotFoundException path
   * dismisses it.
   */
  protected void initProgressDialog() {
    prgDialog = new ProgressDialog(context);
    // Set Progress Dialog Text
    prgDialog.setCancelable(false);
    prgDialog.setTitle(getResources().getString(R.string.sending_file_title));
    prgDialog.setMessage(getResources().getString(R.string.sending_file_message));
    // Show Progress Dialog
    prgDialog.show();
  }


  @SuppressLint("NewApi")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored, which leaves picUri as it was set before the
    // request.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case CAMERA_CAPTURE:
          // For camera photos, picUri is still the file URI chosen before launch.
          if (!switchVid) {//image
            makeScaledFileFromBitmap();
          } else {//video
            //use picUri from onActivityResult
            if (data != null)
              picUri = data.getData();
            // If the camera returns an intent, its data URI replaces the pre-set file URI before
            // the path lookup.
            thePic = getVidThumbnail(getVideoPath(picUri));
            img.setImageBitmap(thePic);
          }
          break;
        case SELECT_FROM_DEVICE:
          //use picUri from onActivityResult
          picUri = data.getData();
          // Gallery results always take their URI from the returned intent, in both modes.
          if (!switchVid) {//image
            makeScaledFileFromBitmap();
          } else {//video
            thePic = getVidThumbnail(getVideoPath(picUri));
            img.setImageBitmap(thePic);
          }
          break;
      }
    }
  }

  /**
   * Decodes the file behind picUri, scales its longer side down to 500 while keeping the aspect
   * ratio, then saves and previews the result and recycles the full-size bitmap. For example,
   * 2000x1500 becomes 500x375, 1000x3000 becomes 166x500 because integer division drops the
   * fraction, and 400x300 is left as it is.
   */
  private void makeScaledFileFromBitmap(){

    clearBitmap(thePic);
    thePic = BitmapFactory.decodeFile(getImagePath(picUri));
    // A path that cannot be decoded leaves the shown preview and the saved file unchanged.
    if (thePic == null) return;
    int pWidth = thePic.getWidth();
    int pHeight = thePic.getHeight();
    int maxRes = 500;

    int newWidth = pWidth, newHeight = pHeight;
    if(pWidth > maxRes || pHeight > maxRes) {
      // A square image over the limit takes the else branch and becomes 500x500.
      if (pHeight > pWidth) {
        newHeight = maxRes;
        newWidth = (maxRes * pWidth) / pHeight;
      } else {
        newWidth = maxRes;
        newHeight = (maxRes * pHeight) / pWidth;
      }
    }
    Bitmap bmpSave = thePic.createScaledBitmap(thePic, newWidth, newHeight, true);
    saveFileImage(bmpSave);
    img.setImageBitmap(bmpSave);

    clearBitmap(thePic);
  }

  private void clearBitmap(Bitmap src) {
    if (src != null && !src.isRecycled()) {
      src.recycle();
    }
  }

  /**
   * Writes the bitmap as a JPEG to the external storage root, named by the current milliseconds,
   * and stores it in file for the Done action. If the write fails, the exception is printed and
   * file still holds that path.
   */
  private void saveFileImage(Bitmap bmpSave) {
    OutputStream fOut = null;
    String path = System.currentTimeMillis() + "";
    String root = Environment.getExternalStorageDirectory().toString();
    file = new File(path + ".jpg");
    if (file.exists()) {
      file.delete();
    }

    // the scaled image is written to the external storage root
    file = new File(root, path + ".jpg");

    try {
      fOut = new FileOutputStream(file);
      // Quality 70 on the 0 to 100 scale trades size for detail.
      bmpSave.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
      fOut.flush();
      fOut.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  @Override public void onBackPressed() {
    finish();
  }

  /**
   * Takes a full-screen-kind thumbnail from the video at path and copies it at the same size
   * through an identity matrix. It returns null when no thumbnail can be made, which clears the
   * preview.
   */
  private Bitmap getVidThumbnail(String path) {
    Bitmap resizedBitmap = null;
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    if (bitmap == null) return null;

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    Matrix matrix = new Matrix();

    // copy the thumbnail into a new Bitmap
    resizedBitmap = Bitmap.createBitmap(bitmap , 0, 0, width, height, matrix, true);
    return resizedBitmap;
  }

  /**
   * Resolves a URI to a file path through the DATA column. It returns null for a null URI or when
   * the queried cursor lacks that column.
   */
  public String getImagePath(Uri uri) {
    // just some safety built in
    if( uri == null ) {
      return null;
    }
    // try to retrieve the image from the media store first
    // this will only work for images selected from gallery
    String[] projection = { MediaStore.Images.Media.DATA };
    // The DATA column resolves content URIs to a file path, and a cursor without it gives null. If
    // there is no cursor, as with a file URI from the camera, the URI's own path is used.
    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
    if( cursor != null ){
      int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return column_index < 0 ? null : cursor.getString(column_index);
    }
    // this is our fallback here
    return uri.getPath();
  }

  /**
   * Same lookup for videos, but getColumnIndexOrThrow throws IllegalArgumentException instead of
   * returning null when the DATA column is missing.
   */
  public String getVideoPath(Uri uri) {
    // just some safety built in
    if( uri == null ) {
      return null;
    }
    // try to retrieve the video from the media store first
    // this will only work for videos selected from gallery
    String[] projection = { MediaStore.Video.Media.DATA };
    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
    if( cursor != null ){
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
    }
    // this is our fallback here
    return uri.getPath();
  }

}
