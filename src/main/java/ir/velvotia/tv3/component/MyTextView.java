/*
 * TextView that applies an XML-selected font like the other custom widgets and routes every
 * setText call through TextUtil.englishNumberToPersian. That includes text given in XML, since the
 * TextView constructor sets its initial text through setText.
 */
package ir.velvotia.tv3.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.TextUtil;

public class MyTextView extends TextView {

    /**
     * The code-only constructor keeps the default typeface.
     */
    public MyTextView(Context context) {
        super(context);

    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            try {
                TypedArray ta_font = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
                if (ta_font != null) {
                    // Reads index 0 of the styleable array, which gives 0 when the attribute is
                    // unset.
                    int font_index = ta_font.getInt(0, 0);
                    Typeface my_type_face = TextUtil.getTypeFace(font_index, getContext());
                    setTypeface(my_type_face);
                    ta_font.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            try {
                TypedArray ta_font = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
                if (ta_font != null) {
                    int font_index = ta_font.getInt(0, 0);
                    Typeface my_type_face = TextUtil.getTypeFace(font_index, getContext());
                    setTypeface(my_type_face);
                    ta_font.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // newContent starts as the original text, so an empty string is passed through without
            // calling the converter.
            String newContent = text.toString();
            if (!text.toString().isEmpty())
                newContent = TextUtil.englishNumberToPersian(text.toString());
            super.setText(newContent, type);
        } catch (Exception e) {
            e.printStackTrace();
            super.setText(text, type);
        }
    }
}
