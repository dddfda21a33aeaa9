/*
 * EditText that applies an XML-selected font like the other custom widgets and rewrites its whole
 * content after every edit through TextUtil.englishNumberToPersian. The watcher comes from a field
 * initializer, which runs right after the super constructor returns, so it already exists when
 * each constructor body attaches it.
 */
package ir.velvotia.tv3.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.TextUtil;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
        // The code-only constructor attaches the watcher but sets no custom typeface.
        addTextChangedListener(textWatcher);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the watcher is not attached. If font setup throws first, it is not
        // attached either, and typed text is then left as entered.
        if (!isInEditMode())
            try {
                TypedArray ta_font = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
                if (ta_font != null) {
                    int font_index = ta_font.getInt(0, 0);
                    Typeface my_type_face = TextUtil.getTypeFace(font_index, getContext());
                    setTypeface(my_type_face);
                    // Recycling returns the attribute array to the framework once the index has
                    // been read.
                    ta_font.recycle();
                }
                addTextChangedListener(textWatcher);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            try {
                TypedArray ta_font = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
                if (ta_font != null) {
                    int font_index = ta_font.getInt(0, 0);
                    Typeface my_type_face = TextUtil.getTypeFace(font_index, getContext());
                    setTypeface(my_type_face);
                    ta_font.recycle();
                }
                addTextChangedListener(textWatcher);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The listener is removed first because setText would otherwise call afterTextChanged
            // again and recurse without end.
            removeTextChangedListener(this);

            setText(TextUtil.englishNumberToPersian(editable.toString()));
            // Replacing the whole text resets the cursor, so it is placed at the end regardless of
            // where the edit happened.
            setSelection(getText().length());

            // Re-attached so the next edit is converted as well.
            addTextChangedListener(this);
        }
    };
}
