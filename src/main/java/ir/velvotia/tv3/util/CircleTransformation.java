/*
 * Crops the largest centred square of a Picasso bitmap into a circle by painting it through a
 * shader, and can stroke a border around it; key() names the parameters so each variant is cached
 * separately.
 */
package ir.velvotia.tv3.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the centre square of an image to a circle, with an optional
 * border of the given width in pixels and colour.
 */
public class CircleTransformation implements Transformation {
    private final int borderWidth;
    private final int borderColor;

    public CircleTransformation() {
        this(0, 0);
    }

    public CircleTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the source's centre lands on the square's centre: a 300x200 source
        // gives size 200 and a translate of (-50, 0), dropping 50 pixels from each side.
        matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke straddles its path, so the radius is cut by half the width to keep the
            // border inside the bitmap: size 200 and width 4 draw at radius 98.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        // Picasso expects the input to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle(" + borderWidth + "," + borderColor + ")";
    }
}
