/*
 * Button that reads an integer font index from its MyButton styleable when inflated from XML
 * outside the layout editor, and applies the typeface TextUtil.getTypeFace returns for it.
 */
package ir.velvotia.tv3.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.TextUtil;

public class MyButton extends Button {

    /**
     * The code-only constructor keeps the default typeface.
     */
    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the font lookup is skipped and the platform font is shown.
        if (!isInEditMode())
            try {
                TypedArray ta_font = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
                if (ta_font != null) {
                    // Reads index 0 of the styleable array, which gives 0 when the attribute is
                    // not set in XML.
                    int font_index = ta_font.getInt(0, 0);
                    Typeface my_type_face = TextUtil.getTypeFace(font_index, getContext());
                    setTypeface(my_type_face);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            try {
                TypedArray ta_font = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
                if (ta_font != null) {
                    int font_index = ta_font.getInt(0, 0);
                    Typeface my_type_face = TextUtil.getTypeFace(font_index, getContext());
                    setTypeface(my_type_face);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
