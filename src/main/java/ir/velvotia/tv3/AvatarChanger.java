/*
 * The camera and gallery buttons start another activity for a picture. onActivityResult decodes
 * it, shrinks it, saves it to a cache file and previews it. The done buttons upload that file with
 * the saved username and password. The file field links these steps: it stays null until a picture
 * is saved, so done does nothing before then.
 */
package ir.velvotia.tv3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import ir.velvotia.karinautils.app.ParentActionBarActivity;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Takes or picks a picture and sends it as the user's avatar.
 */
public class AvatarChanger extends ParentActionBarActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tests only SELECT_FROM_DEVICE and
     * reads any other successful result from the picUri set before the camera started.
     */
    private final int CAMERA_CAPTURE = 1;
    private final int SELECT_FROM_DEVICE = 3;
    private Uri picUri;
    private File file;
    private ImageView img;
    ProgressDialog prgDialog;

    @Override
    protected void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.activity_avatar_changer);
        getSupportActionBar().setTitle(R.string.title_change_avatar);
        img = (ImageView) findViewById(R.id.img);
        // Each choice has a layout, a button and a title, and all three are sent to onClick, so
        // tapping any of them does the same thing.
        for (int id : new int[]{R.id.llCamera, R.id.btnCamera, R.id.btnCameraTitle, R.id.llGallery,
                R.id.btnGallery, R.id.btnGalleryTitle, R.id.llDone, R.id.btnDone, R.id.btnDoneTitle})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCamera:
            case R.id.btnCamera:
            case R.id.btnCameraTitle:
                // The camera writes the full picture to this file on external storage, named by
                // the current time in milliseconds. onActivityResult reads it back through picUri,
                // because the data intent is used only for gallery picks.
                picUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, picUri), CAMERA_CAPTURE);
                break;
            case R.id.llGallery:
            case R.id.btnGallery:
            case R.id.btnGalleryTitle:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SELECT_FROM_DEVICE);
                break;
            case R.id.llDone:
            case R.id.btnDone:
            case R.id.btnDoneTitle:
                // Nothing is sent before a picture is chosen.
                if (file == null) return;
                // Indeterminate and not cancelable, so the user waits until one of the three paths
                // below dismisses it.
                prgDialog = ProgressDialog.show(context, null, getString(R.string.sending_file_message), true, false);
                try {
                    new UserInfo().setAvatar(context, AppValuesManager.getUsername(context), AppValuesManager.getUserPass(context), file, new UserInfo.UserListener() {
                        @Override
                        public void onDone() {
                            prgDialog.dismiss();
                            // The upload succeeded, so the screen closes. On error it stays open
                            // and keeps the file, so done can be tapped again.
                            finish();
                        }

                        @Override
                        public void onError(String message) {
                            prgDialog.dismiss();
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (FileNotFoundException e) {
                    prgDialog.dismiss();
                    Toast.makeText(context, R.string.file_not_sent, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The picture is scaled to at most 500 pixels a side and kept as a JPEG to send.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the file and the preview as they were.
        if (resultCode != RESULT_OK) return;
        if (requestCode == SELECT_FROM_DEVICE)
            picUri = data.getData();
        try {
            Bitmap picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(picUri));
            // Shrinks the picture so its longer side is at most 500 and never enlarges it. A
            // 2000x1500 picture gets scale min(1, 500/2000) = 0.25 and becomes 500x375; a 300x200
            // one keeps scale 1.
            float scale = Math.min(1f, 500f / Math.max(picture.getWidth(), picture.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale), Math.round(picture.getHeight() * scale), true);
            // The same name is used each time, so a new pick overwrites the previous picture.
            file = new File(getCacheDir(), "avatar.jpg");
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            img.setImageBitmap(scaled);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a stream that cannot be opened, the file is cleared so done
            // will not send an earlier or half-written picture.
            file = null;
        }
    }

    /**
     * Empty, so item clicks do nothing on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
