/*
 * Formats dates as Shamsi text: PersianCalendar.toShamsi supplies year, month and day, the short
 * and full forms build on it, and each has a no-argument form for the current moment.
 */
package ir.velvotia.tv3.util;

import java.util.Calendar;
import java.util.Date;

/** Shamsi (Jalali) dates for display: "1405/9/25" and "سه‌شنبه ۲۵ آذر ۱۴۰۵". */
public class CalendarUtil {
    /**
     * Indexed by Shamsi month minus one, so month 9 picks the ninth name.
     */
    public static final String[] monthName = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // Indexed by Calendar.DAY_OF_WEEK - 1, from Sunday.
    private static final String[] weekdayName = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    public static String getShortShamsidate() {
        return getShortShamsidate(new Date());
    }

    /** year/month/day with no leading zeros. */
    public static String getShortShamsidate(Date date) {
        int[] shamsi = PersianCalendar.toShamsi(date);
        // Example: toShamsi returning {1405, 9, 25} gives 1405/9/25.
        return shamsi[0] + "/" + shamsi[1] + "/" + shamsi[2];
    }

    public static String getFullShamsidate() {
        return getFullShamsidate(new Date());
    }

    public static String getFullShamsidate(Date date) {
        int[] shamsi = PersianCalendar.toShamsi(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The weekday comes from a Gregorian Calendar of the same date, which the two calendars
        // share; the joined string then passes through TextUtil.englishNumberToPersian.
        return TextUtil.englishNumberToPersian(weekdayName[calendar.get(Calendar.DAY_OF_WEEK) - 1]
                + " " + shamsi[2] + " " + monthName[shamsi[1] - 1] + " " + shamsi[0]);
    }
}
