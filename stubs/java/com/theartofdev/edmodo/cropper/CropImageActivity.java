package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Small working replacement for Android-Image-Cropper's activity: it crops the source picture to
 * the aspect ratio around its centre, scales it to the requested size, writes it to the cache
 * folder in the requested format and returns its file uri. A picture that can't be read cancels.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(in);
            }
            int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, picture.getWidth());
            int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, picture.getHeight());
            int width = Math.min(picture.getWidth(), picture.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped,
                    request.getIntExtra(CropImage.EXTRA_WIDTH, width),
                    request.getIntExtra(CropImage.EXTRA_HEIGHT, height), true);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    request.hasExtra(CropImage.EXTRA_FORMAT) ? request.getStringExtra(CropImage.EXTRA_FORMAT) : "JPEG");
            File output = File.createTempFile("cropped", "." + format.name().toLowerCase(), getCacheDir());
            try (FileOutputStream out = new FileOutputStream(output)) {
                scaled.compress(format, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(output)));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
