/*
 * Builds a MyTextView from a Robolectric attribute set that names a custom font, then checks that
 * text set on it reads back with Persian digits and that its typeface is the one TextUtil gives
 * for that font.
 */
package ir.velvotia.tv3.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.AttributeSet;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.velvotia.tv3.util.TextUtil;

@RunWith(RobolectricTestRunner.class)
public class MyTextViewTest {
    @Test
    public void showsPersianDigitsInTheStyledFont() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(ir.velvotia.tv3.R.attr.customFont, "iranSansBold").build();
        MyTextView view = new MyTextView(RuntimeEnvironment.getApplication(), attrs);
        view.setText("ساعت 12:30");
        // Only the digits change: 12:30 reads back as ۱۲:۳۰, while the colon and the Persian word
        // stay as given.
        assertEquals("ساعت ۱۲:۳۰", view.getText().toString());
        assertEquals(TextUtil.getTypeFace(TextUtil.MyFonts.IranSansBold, view.getContext()), view.getTypeface());
        assertNotNull(view.getTypeface());
    }
}
