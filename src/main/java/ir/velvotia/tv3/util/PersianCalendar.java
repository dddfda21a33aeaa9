package ir.velvotia.tv3.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts between Shamsi (Jalali) dates, written "year/month/day", and Gregorian dates. Leap
 * years follow the astronomical break table of the Jalali calendar.
 */
public class PersianCalendar {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The Gregorian date, at local midnight, of a Shamsi "year/month/day". */
    public Date getGregorianDate(String shamsiDate) {
        String[] parts = TextUtil.persianNumberToEnglish(shamsiDate.trim()).split("/");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        long epochDay = epochDay(year + 621, 3, march(year)) + (month - 1) * 31
                - (month / 7) * (month - 7) + day - 1;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(epochDay * DAY);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /** The Shamsi year, month and day of a Gregorian date, read in the local time zone. */
    public static int[] toShamsi(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        int gregorianYear = local.get(Calendar.YEAR);
        long epochDay = epochDay(gregorianYear, local.get(Calendar.MONTH) + 1, local.get(Calendar.DAY_OF_MONTH));
        int year = gregorianYear - 621;
        long dayOfYear = epochDay - epochDay(gregorianYear, 3, march(year));
        if (dayOfYear >= 0) {
            if (dayOfYear <= 185) {
                return new int[]{year, 1 + (int) (dayOfYear / 31), (int) (dayOfYear % 31) + 1};
            }
            dayOfYear -= 186;
        } else {
            year--;
            dayOfYear += isLeepYear(year) ? 180 : 179;
        }
        return new int[]{year, 7 + (int) (dayOfYear / 30), (int) (dayOfYear % 30) + 1};
    }

    public static boolean isLeepYear(int year) {
        return cycle(year)[0] == 0;
    }

    /** The day of March on which the Shamsi year begins. */
    private static int march(int year) {
        return cycle(year)[1];
    }

    /** {leap (0 for a leap year), first day in March} of a Shamsi year. */
    private static int[] cycle(int year) {
        int gregorianYear = year + 621;
        int leapShamsi = -14;
        int previous = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - previous;
            if (year < BREAKS[i]) {
                break;
            }
            leapShamsi += jump / 33 * 8 + jump % 33 / 4;
            previous = BREAKS[i];
        }
        int n = year - previous;
        leapShamsi += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapShamsi++;
        }
        int leapGregorian = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        return new int[]{leap == -1 ? 4 : leap, 20 + leapShamsi - leapGregorian};
    }

    private static long epochDay(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        return Math.floorDiv(utc.getTimeInMillis(), DAY);
    }
}
