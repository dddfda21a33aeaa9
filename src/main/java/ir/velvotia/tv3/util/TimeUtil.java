/*
 * Formats durations and elapsed time as display strings. parseDuration takes milliseconds or
 * hh:mm:ss text and returns minutes:seconds, with hours prefixed only when nonzero. getPastTime
 * places the distance from now into a localized bucket: a moment, minutes, hours, days, months or
 * beyond six months.
 */
package ir.velvotia.tv3.util;

import android.content.Context;

import ir.velvotia.tv3.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil
{
    public static String parseDuration(long _time)
    {
        long seconds=0;
        long minutes=0;
        long hours=0;
        // Integer division drops leftover milliseconds. Example: 3725000 ms is 3725 s, giving
        // minutes 62 and hours 1, so the result is "1:2:5"; fields are not zero-padded.
        long total_time=_time/1000;

        String strtotal="";

        if(total_time > 60)
        {
            minutes = total_time / 60;
        }
        if (minutes > 59)
        {
            hours = minutes / 60;
        }

        long _hours = hours;
        long _minutes = minutes % 60;
        long _seconds = total_time % 60;

        strtotal = _minutes + ":" + _seconds;

        if (_hours > 0)
        {
            // Hours wrap at 24, so a 25-hour duration shows 1 as its hour field.
            strtotal = (_hours%24) + ":" + strtotal;
        }


        return strtotal;
    }

    public static String parseDuration(String _time)
    {
        // Returns the literal text "null" when parsing fails, so callers must compare against that
        // string rather than a null reference. Successful output uses two-digit fields.
        String strtotal = "null";
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

        try
        {
            Date d = timeFormat.parse(_time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            int minutes = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);

            strtotal = String.format("%02d:%02d",minutes,seconds);

            // Hours are prefixed only when the Calendar HOUR field is above zero. For example,
            // "01:02:03" gives "01:02:03" and "00:04:05" gives "04:05".
            if (cal.get(Calendar.HOUR) > 0)
            {
                int hours = cal.get(Calendar.HOUR);
                strtotal =  String.format("%02d:",hours) + strtotal;
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }


        return strtotal;
    }

    //--------------------------------------------------------------------------------

    public static String getPastTime(long dateToCompare, Context context)
    {
        String result = "";

        // init constants
        Date nowDate = new Date();
        long beforeTime = dateToCompare;
        long nowTime = nowDate.getTime();
        // divide to convert to seconds
        long difference = (nowTime - beforeTime) / 1000;

        // The absolute value means a future timestamp is described the same way as a past one at
        // equal distance.
        double seconds = Math.abs(difference);
        // Each unit is rounded from the already rounded unit below it, so halves round up. For
        // example, 90 seconds gives minutes 2, and 150 minutes gives hours 3.
        double minutes = Math.round(Math.abs(seconds / 60));
        double hours = Math.round(Math.abs(minutes / 60));
        double days = Math.round(Math.abs(hours / 24));
        double months = Math.round(Math.abs(days / 30));

        // get localizations
        String strPrefix = context.getResources().getString(R.string.some);
        String strSuffix = context.getResources().getString(R.string.ago);
        String strMoment = context.getResources().getString(R.string.moment);
        String strMinute = context.getResources().getString(R.string.minute);
        String strHour = context.getResources().getString(R.string.hours);
        String strDay = context.getResources().getString(R.string.day);
        String strMonth = context.getResources().getString(R.string.month);
        String strYear = context.getResources().getString(R.string.over_six_month);

        // cal text
        String words;
        // Thresholds are checked from the smallest unit up. For 3 hours, seconds is 10800 and
        // minutes is 180, so the hours branch is chosen. Only a unit word is picked; no count is
        // inserted.
        if (seconds < 59)
        {
            words = strMoment;
        }
        else if (minutes < 60)
        {
            words = strMinute;
        }
        else if (hours < 24)
        {
            words = strHour;
        }
        else if (days < 30)
        {
            words = strDay;
        }
        else if (months < 6)
        {
            words = strMonth;
        }
        else
        {
            words = strYear;
        }

        StringBuilder builder = new StringBuilder();
        // The prefix and suffix are added only when their resources are non-empty, and trim
        // removes spaces at the edges.
        if(strPrefix != null && strPrefix.length() > 0)
        {
            builder.append( strPrefix ).append(" ");
        }
        builder.append( words );
        if(strSuffix != null && strSuffix.length() > 0)
        {
            builder.append(" ").append( strSuffix );
        }
        result = builder.toString().trim();

        return result;

    }

}
