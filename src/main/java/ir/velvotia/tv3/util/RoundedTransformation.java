/*
 * Paints a Picasso bitmap through a shader into a path with per-corner radii, leaving the rounded
 * corners and any margin transparent; key() lists every parameter so differently shaped results
 * are cached separately.
 */
package ir.velvotia.tv3.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the chosen corners of an image with the given radius in
 * pixels, inside a margin.
 */
public class RoundedTransformation implements Transformation {
    private final int radius;
    private final boolean topLeft, topRight, bottomLeft, bottomRight;
    private final int margin;

    public RoundedTransformation(int radius, boolean topLeft, boolean topRight,
                                 boolean bottomLeft, boolean bottomRight, int margin) {
        this.radius = radius;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The output keeps the source size; the margin shrinks the drawn area but not the bitmap.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        float r = radius;
        // Path.addRoundRect reads x/y radius pairs clockwise from top-left, so bottomRight comes
        // before bottomLeft here.
        float[] radii = {topLeft ? r : 0, topLeft ? r : 0, topRight ? r : 0, topRight ? r : 0,
                bottomRight ? r : 0, bottomRight ? r : 0, bottomLeft ? r : 0, bottomLeft ? r : 0};
        Path path = new Path();
        // The shader is not shifted, so the margin crops the image rather than moving it: a 100x80
        // source with margin 5 shows only pixels (5,5) to (95,75).
        path.addRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radii, Path.Direction.CW);
        new Canvas(output).drawPath(path, paint);
        if (source != output) {
            // Picasso expects the input to be recycled once a new bitmap is returned.
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(" + radius + "," + topLeft + "," + topRight + "," + bottomLeft + ","
                + bottomRight + "," + margin + ")";
    }
}
