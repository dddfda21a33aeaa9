package ir.velvotia.karinautils.date;

import android.content.Context;

import ir.velvotia.tv3.util.CalendarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shamsi dates for the older API's "yyyy-MM-dd HH:mm:ss" dates.
 */
public class PersianCalendar {

    /**
     * "day month-name year", for example "25 آذر 1405"; a text that is no date comes back as it is.
     */
    public static String dateCnverterWithOutWroteAt(Context context, String date) {
        try {
            int[] shamsi = ir.velvotia.tv3.util.PersianCalendar.toShamsi(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return shamsi[2] + " " + CalendarUtil.monthName[shamsi[1] - 1] + " " + shamsi[0];
        } catch (ParseException e) {
            return date;
        }
    }
}
