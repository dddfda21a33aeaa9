/*
 * Single shared holder that hands out typefaces from TextUtil's cache by font key, using the
 * context stored when the first instance was made.
 */
package ir.velvotia.karinautils.font;

import android.content.Context;
import android.graphics.Typeface;

import ir.velvotia.tv3.util.TextUtil;

/**
 * The typefaces of the older screens, from TextUtil's font cache.
 */
public class FontFace {

    private static FontFace instance;
    private final Context context;

    private FontFace(Context context) {
        this.context = context;
    }

    /**
     * Stores the application context rather than the caller's, so the static instance does not
     * hold an activity; later calls reuse the first instance and ignore their context.
     */
    public static FontFace getInstance(Context context) {
        if (instance == null)
            instance = new FontFace(context.getApplicationContext());
        return instance;
    }

    public Typeface getYEKAN() {
        return TextUtil.getTypeFace(TextUtil.MyFonts.IranSans, context);
    }

    public Typeface getAWESOME() {
        return TextUtil.getTypeFace(TextUtil.MyFonts.Icons, context);
    }

    /**
     * Icons and text in one face.
     */
    public Typeface getCOMBINED() {
        return TextUtil.getTypeFace(TextUtil.MyFonts.Icons, context);
    }
}
