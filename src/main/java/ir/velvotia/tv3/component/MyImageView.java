/*
 * ImageView with only the code and XML-inflation constructors; all drawing and sizing is
 * ImageView's own.
 */
package ir.velvotia.tv3.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of a slider page.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
