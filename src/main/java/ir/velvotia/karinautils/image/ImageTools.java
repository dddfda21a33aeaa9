package ir.velvotia.karinautils.image;

import android.graphics.Bitmap;

import ir.velvotia.tv3.util.RoundedTransformation;

/**
 * Bitmap helpers.
 */
public class ImageTools {

    /**
     * The bitmap with its corners rounded; the given bitmap is recycled.
     */
    public static Bitmap getWallRoundedImage(Bitmap bitmap) {
        return new RoundedTransformation(bitmap.getWidth() / 8, true, true, true, true, 0).transform(bitmap);
    }
}
