/*
 * Groups text for display, loads font assets through a process-wide cache, shrinks a TextView's
 * font to fit its width, and swaps Western and Persian digit characters. Both getTypeFace
 * overloads end in the enum version, which is the only place that reads or fills the cache.
 */
package ir.velvotia.tv3.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class TextUtil {

    /**
     * Keyed by the enum constant name and filled only after a font loads without throwing.
     */
    private static java.util.Hashtable<String, Typeface> fontCache = new java.util.Hashtable<String, Typeface>();

    /**
     * Cuts the text into chunks of three characters from the right and joins them with commas.
     * The first chunk holds the 1 to 3 leading characters. Empty input produces no chunks and
     * returns "".
     */
    public static String stringToCurreny(String content)
    {
        int i,threeDigits = 3;
        List<String> splitedContent = new ArrayList<String>();

        // split string
        for(i=(content.length() % threeDigits == 0) ? 0 : content.length() % threeDigits - threeDigits; i < content.length(); i=i + threeDigits )
        {
            splitedContent.add(content.substring( Math.max(i, 0), Math.min( i + threeDigits, content.length() ) ) );
        }

        // create string
        String newContent = "";
        for(i=0; i < splitedContent.size(); i++)
        {
            newContent = newContent + splitedContent.get(i);

            // add , to content except last single
            if(i+1 < splitedContent.size())
            {
                newContent = newContent + ",";
            }
        }

        return newContent;
    }


    public static Typeface getTypeFace(int fontIndex, Context context)
    {
        MyFonts myfonts ;
        // Unknown indices fall back to the regular font, the same as index 0.
        switch(fontIndex)
        {
            case (0) : myfonts = MyFonts.IranSans; break;
            case (1) : myfonts = MyFonts.IranSansBold; break;
            case (2) : myfonts = MyFonts.Icons; break;
            default: myfonts = MyFonts.IranSans; break;
        }
        return TextUtil.getTypeFace(myfonts, context);
    }

    public static Typeface getTypeFace(MyFonts myFonts, Context context)
    {
        AssetManager assetMgr = context.getAssets();
        Typeface tempTypeFace = fontCache.get(myFonts.name());

        if (tempTypeFace == null)
        {
            try
            {
                switch (myFonts)
                {
                    case Icons:
                        tempTypeFace = Typeface.createFromAsset(assetMgr, String.format(Locale.US, "fonts/%s", "iconFont.ttf"));
                        break;
                    case IranSans:
                        tempTypeFace = Typeface.createFromAsset(assetMgr, String.format(Locale.US, "fonts/%s", "IRANSansMobile.ttf"));
                        break;
                    case IranSansBold:
                        tempTypeFace = Typeface.createFromAsset(assetMgr, String.format(Locale.US, "fonts/%s", "IRANSansMobile_Bold.ttf"));
                        break;
                    default:
                        tempTypeFace = Typeface.createFromAsset(assetMgr, String.format(Locale.US, "fonts/%s", "IRANSansMobile.ttf"));
                        break;
                }

            } catch (Exception e)
            {
                // Nothing is cached on a failed load, so the next call retries. The value returned
                // here is null, since the only assignment was the call that threw.
                return tempTypeFace;
            }
            fontCache.put(myFonts.name(), tempTypeFace);
        }
        return tempTypeFace;
    }

    public static void fitFontSize(TextView textView)
    {
        final int textWidth =  textView.getMeasuredWidth();
        final String text = textView.getText().toString();
        final Paint mTestPaint = new Paint();

        // A view that has not been measured yet reports width 0, so the size is left unchanged.
        if (textWidth <= 0) return;
        // Padding is subtracted so the text fits the content area rather than the whole view.
        int targetWidth = textWidth - textView.getPaddingLeft()  - textView.getPaddingRight();
        float hi = 100;
        float lo = 2;
        final float threshold = 0.5f; // How close we have to be

        mTestPaint.set(textView.getPaint());

        // Binary search on pixel size between 2 and 100 until the bounds differ by 0.5 or less.
        // Each step measures the text with a copy of the view's paint, so the view itself is not
        // touched until the end.
        while((hi - lo) > threshold) {
            float size = (hi+lo)/2;
            mTestPaint.setTextSize(size);
            if(mTestPaint.measureText(text) >= targetWidth)
                hi = size; // too big
            else
                lo = size; // too small
        }
        // Use lo so that we undershoot rather than overshoot
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lo);
    }

    public static String englishNumberToPersian(String text)
    {
        String result = text;

        // Empty input is returned as is; a null text throws NullPointerException at this check.
        if(! text.isEmpty())
        {
            // Each replace maps one ASCII digit to the matching Persian digit; all other
            // characters are untouched.
            result = result.replace('0', '۰');
            result = result.replace('1', '۱');
            result = result.replace('2', '۲');
            result = result.replace('3', '۳');
            result = result.replace('4', '۴');
            result = result.replace('5', '۵');
            result = result.replace('6', '۶');
            result = result.replace('7', '۷');
            result = result.replace('8', '۸');
            result = result.replace('9', '۹');
        }
        return result;
    }

    public static String persianNumberToEnglish(String text)
    {
        String result = text;

        if(! text.isEmpty())
        {
            // For text whose digits were all ASCII, this undoes englishNumberToPersian.
            result = result.replace('۰', '0');
            result = result.replace('۱', '1');
            result = result.replace('۲', '2');
            result = result.replace('۳', '3');
            result = result.replace('۴', '4');
            result = result.replace('۵', '5');
            result = result.replace('۶', '6');
            result = result.replace('۷', '7');
            result = result.replace('۸', '8');
            result = result.replace('۹', '9');
        }
        return result;
    }

    /**
     * The declaration order differs from the integer indices in getTypeFace(int), which map 0, 1
     * and 2 to IranSans, IranSansBold and Icons. The cache is keyed by constant names, not
     * ordinals.
     */
    public enum MyFonts
    {
        Icons,
        IranSans,
        IranSansBold
    }
}
