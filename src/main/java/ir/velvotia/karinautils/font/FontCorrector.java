/*
 * Wraps a text in a span that puts the IranSans typeface from FontFace on the paint, so places
 * that accept a CharSequence but no typeface, such as action bar titles, draw the text in that
 * face.
 */
package ir.velvotia.karinautils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface on a text for places that take no typeface, such as action bar and tab titles.
 */
public class FontCorrector {

    public static SpannableString corrector(Context context, String text, FontNames font) {
        final Typeface typeface = FontFace.getInstance(context).getYEKAN();
        SpannableString spannable = new SpannableString(text);
        // Both callbacks set the face because updateMeasureState sizes the text and
        // updateDrawState paints it; setting only one would measure in one face and draw in
        // another.
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
