package ir.velvotia.tv3.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs an image by halving it three times and scaling it back up
 * with filtering.
 */
public class BlurTransformation implements Transformation {

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap small = source;
        for (int i = 0; i < 3; i++) {
            Bitmap half = Bitmap.createScaledBitmap(small, small.getWidth() / 2, small.getHeight() / 2, true);
            if (small != source)
                small.recycle();
            small = half;
        }
        Bitmap output = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        small.recycle();
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "blur";
    }
}
