/*
 * Formats dates and durations as text and rounds numbers for display. Calendar checks and
 * wall-clock formatters use the device's default time zone. The duration methods format their
 * millisecond count in GMT, so the value reads as elapsed time rather than a clock time. The
 * Context overloads take their patterns or wording from string resources, so their output follows
 * the app's localized text. Every method that formats a date builds a new SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixnevex.cxeditor.cxeditor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CXEDateUtils {

    public static final String HH_mm_ss_SSS = "HH:mm:ss.SSS";
    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    public static final String hh_mm = "HH:mm";
    public static final String mm_dd = "dd/MM";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss.SSS";

    public static boolean isToday(long millis) {
        // True only when the year and the day of year both match the current date, so 23:59
        // yesterday and 00:01 today differ.
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar target = Calendar.getInstance();
        target.setTime(new Date(millis));
        return target.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && (target.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
                == 0);
    }

    /**
     * 是否是同一个月
     *
     * @param d1 毫秒
     * @param d2 毫秒
     */
    public static boolean equalMouth(long d1, long d2) {
        // Compares year and month in the default time zone, so the same month in different years
        // gives false.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(d1));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(d2));
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH));
    }

    /**
     * 获取月份
     *
     * @param millis 目标日期
     */
    public static String getMonth(long millis) {
        Calendar source = Calendar.getInstance();
        source.setTime(new Date(millis));
        // Calendar.MONTH counts from 0, so January is 0 and becomes "1".
        return (source.get(Calendar.MONTH) + 1) + "";
    }

    public static String now_HH_mm_ss_SSS() {
        SimpleDateFormat format = null;
        format = new SimpleDateFormat(HH_mm_ss_SSS);
        return format.format(Calendar.getInstance().getTime());
    }

    public static String now_yyyy_MM_dd() {
        SimpleDateFormat format = new SimpleDateFormat(yyyy_MM_dd);
        return format.format(Calendar.getInstance().getTime());
    }

    public static String getHH_mm_ss_SSS(long millis) {
        SimpleDateFormat format = null;
        Date date = new Date(millis);
        format = new SimpleDateFormat(HH_mm_ss_SSS);
        return format.format(date);
    }

    /**
     * @param millis 毫秒数
     * @return 14:14
     */
    public static String getHH_mm(long millis) {
        Date date = new Date(millis);
        return new SimpleDateFormat(hh_mm).format(date);
    }

    /**
     * @param millis 毫秒数
     * @return 2016-05-17
     */
    public static String getyyyy_MM_dd(long millis) {
        Date date = new Date(millis);
        return new SimpleDateFormat(CXEDateUtils.yyyy_MM_dd).format(date);
    }

    /**
     * @param millis 毫秒数
     * @return 17/05
     */
    public static String getMM_dd(long millis) {
        Date date = new Date(millis);
        return new SimpleDateFormat(CXEDateUtils.mm_dd).format(date);
    }

    /**
     * @param millis 毫秒
     */
    public static String getyyyy_MM_dd_HH_mm_ss(long millis) {
        Date date = new Date(millis);
        return new SimpleDateFormat(CXEDateUtils.yyyy_MM_dd_HH_mm_ss).format(date);
    }

    /**
     * 将指定的数值四舍五入取整
     *
     * @param value 要取整的值
     * @return 取整结果
     */
    public static double getRounded(double value) {
        // DecimalFormat rounds half to even by default, so 2.5 gives 2 and 3.5 gives 4.
        DecimalFormat myformat = new DecimalFormat("######0");
        String digits = myformat.format(value);
        return Integer.parseInt(digits);
    }

    public static double getKeepOneBits(double value) {
        // Rounds half up on the hundredths digit and drops anything smaller: 3.456 becomes 345,
        // its last digit 5 rounds 34 up to 35, giving 3.5.
        int intValue = (int) (value * 100);
        if (intValue % 10 >= 5)
            intValue = intValue / 10 + 1;
        else
            intValue = intValue / 10;
        double keepTwoBitsValue = intValue / 10.0;

        // Locale.US fixes the decimal separator to a dot, so Double.parseDouble can read the text
        // back.
        DecimalFormat df1 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));

        return Double.parseDouble(df1.format(keepTwoBitsValue));
    }

    public static String getVideoDuration(double seconds, boolean showLimit, boolean showHour) {
        // Works in milliseconds from here on, so 1.27 seconds becomes 1270.
        long decadeTime = (long) (seconds * 1000);
        String pattern = null;
        // showHour gives fixed two-digit fields. Otherwise the pattern grows with the length:
        // under a minute only seconds, under an hour minutes and seconds, and beyond that hours
        // too.
        if (showHour) {
            pattern = "HH:mm:ss";
        } else {
            if (decadeTime < DateUtils.MINUTE_IN_MILLIS) {
                pattern = "s";
            } else if (decadeTime < DateUtils.HOUR_IN_MILLIS) {
                pattern = "m:s";
            } else {
                pattern = "H:m:s";
            }
        }
        if (showLimit) {
            // 添加显示1位小数的格式
            pattern += ".S";
            // Snaps the last two millisecond digits: 1270 ends in 70, which is above 50, so it
            // gains 31 and becomes 1301; 1234 ends in 34 and drops to 1200.
            int num = (int) decadeTime % 100;
            if (num > 50) {
                decadeTime += 101 - num;
            } else {
                decadeTime -= num;
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // GMT keeps the epoch-based Date free of a zone offset, so 90000 ms formats as 1:30 rather
        // than a shifted clock time.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(new Date(decadeTime));
    }

    public static String getDuration(double seconds, boolean showLimit, boolean showHour) {
        long decadeTime = (long) (seconds * 1000);
        String pattern = null;
        if (showHour) {
            pattern = "HH:mm:ss";
        } else {
            if (decadeTime < DateUtils.MINUTE_IN_MILLIS) {
                pattern = "s";
            } else if (decadeTime < DateUtils.HOUR_IN_MILLIS) {
                pattern = "m:s";
            } else {
                pattern = "H:m:s";
            }
        }
        if (showLimit) {
            // 添加显示1位小数的格式
            pattern += ".S";
            // Same snapping as getVideoDuration, so 1234 becomes 1200.
            int num = (int) decadeTime % 100;
            if (num > 50) {
                decadeTime += 101 - num;
            } else {
                decadeTime -= num;
            }

            // Both branches raise anything below 100 ms to 100, so 30 ms, which snaps down to 0,
            // ends up as 100.
            if (decadeTime < 100) {
                decadeTime = 100;
            }
        } else {
            if (decadeTime < 100) {
                decadeTime = 100;
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(new Date(decadeTime));
    }

    /**
     * 根据时间获取 如2017-01-01 或 01/01
     *
     * @param context 资源
     * @param millis  毫秒
     */
    public static String getMM月dd(Context context, long millis) {
        Date date = new Date(millis);
        String pattern = "";

        Calendar target = Calendar.getInstance();
        target.setTime(date);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        // A date in the current calendar year uses the mm_dd resource pattern; any other year uses
        // yyyy_mm_dd.
        if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = context.getString(R.string.mm_dd);
        } else {
            pattern = context.getString(R.string.yyyy_mm_dd);
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getDuration(Context context, double seconds) {

        double decadeTime = seconds * 1000;
        String pattern = null;
        // Any positive duration under one second returns the lt_s text instead of a formatted
        // time. Exactly 0 falls through and is formatted with the seconds pattern.
        if (decadeTime < 1000 && decadeTime > 0)
            return context.getString(R.string.lt_s);

        // The thresholds match getDuration above, but the patterns come from resources.
        if (decadeTime < DateUtils.MINUTE_IN_MILLIS) {
            pattern = context.getString(R.string.ss_);
        } else if (decadeTime < DateUtils.HOUR_IN_MILLIS) {
            pattern = context.getString(R.string.mm_ss_);
        } else {
            pattern = context.getString(R.string.HH_mm_ss);
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(new Date((long) decadeTime));
    }
}
