/*
 * Converts a duration in seconds into hour, minute and second parts, and formats those parts
 * either as zero-padded hh:mm:ss or as a short form with tenths of a second. The fractional
 * seconds2hms overload builds on the integer one, and both string formatters read the tuple fields
 * a, b and c as hours, minutes and seconds.
 */
package com.ixnevex.cxeutility.source;

import com.ixnevex.cxeutility.source.CXETuples.CXEThreeTuple;

/**
 *  视频编辑中媒体文件的时长属性有时长(hh:mm:ss)、时间码(时间码格式 与电影媒体帧率有关)
 *
 */

public class CXETranslate {
    // 秒转为时，分，秒: double->CXEThreeTuple
    public static CXEThreeTuple<Integer, Integer, Integer> seconds2hms(double seconds, boolean shouldRound) {
        // Adding 0.5 before the int cast rounds to the nearest second: 59.6 becomes 60.1, which
        // gives 0:01:00, while without rounding it gives 0:00:59.
        seconds = shouldRound ? seconds + 0.5 : seconds;
        int _seconds = (int) seconds;
        // Example: 3725 gives hour 1, remainder 125, minute 2 and second 5.
        int hour = _seconds/3600;
        int temp = _seconds%3600;
        int minite = temp/60;

        temp = temp%60;
        int second = temp;

        return new CXEThreeTuple<Integer,Integer,Integer>(hour,minite,second);
    }

    // 秒转化为 hh:mm:ss
    public static String seconds2hhmmss(double seconds, boolean shouldRound) {
        CXEThreeTuple<Integer, Integer, Integer> hms = seconds2hms(seconds, shouldRound);
        return String.format("%02d:%02d:%02d",hms.a,hms.b,hms.c);
    }

    // 秒转帧，目前固定返回 0
    static long seconds2frames(double seconds){
        return 0;
    }

    // 秒-->H:m:s.f
    public static String seconds2hhmmfss(double seconds){
        // Rounds to tenths first, so 65.26 becomes 65.3, which gives (0, 1, 5.3) and the output
        // "1:5.3"; the minutes and seconds are not zero-padded.
        CXEThreeTuple<Integer, Integer, Double> hms = seconds2hms(Math.round(seconds * 10) / 10.0);
        String hms_str;
        if (hms.a != 0) {
            hms_str = String.format("%d:%d:%.1f", hms.a, hms.b, Math.max(.0, hms.c));
        } else if(hms.b != 0){
            hms_str = String.format("%d:%.1f", hms.b, Math.max(.0, hms.c));
        } else {
            hms_str = String.format("%.1f", Math.max(.0, hms.c));
        }

        return hms_str;
    }

    public static String seconds2hhmmfss(double seconds, boolean isExact, boolean alwaysShowHour){
        CXEThreeTuple<Integer, Integer, Double> hms = seconds2hms(seconds);
        String hms_str;

        double deta = 0.05;
        // Subtracting 0.05 before %.1f rounds to the lower tenth, so 5.26 becomes "5.2" instead of
        // "5.3"; Math.max keeps small values such as 0.02 at "0.0"; %.1f uses the default locale's
        // decimal separator.
        if (isExact) deta = 0.0;

        if (alwaysShowHour) {
            // Only the hours and minutes are padded, so 65.3 with isExact gives "00:01:5.3".
            hms_str = String.format("%02d:%02d:%.1f", hms.a, hms.b, Math.max(.0, hms.c-deta));
        } else if (hms.a != 0) {
            hms_str = String.format("%d:%d:%.1f", hms.a, hms.b, Math.max(.0, hms.c-deta));
        } else if(hms.b != 0){
            hms_str = String.format("%d:%.1f", hms.b, Math.max(.0, hms.c-deta));
        } else {
            hms_str = String.format("%.1f", Math.max(.0, hms.c-deta));
        }

        return hms_str;
    }

    // 小数秒(h:m:s) 2 h,m,s
    public static CXEThreeTuple<Integer, Integer, Double> seconds2hms(double seconds) {
        CXEThreeTuple<Integer, Integer, Integer> _hms= seconds2hms(seconds, false);
        // The whole hours and minutes are taken from the unrounded split, so 3725.4 gives (1, 2,
        // about 5.4, subject to double precision).
        double miliSecond = seconds - _hms.a*3600 - _hms.b*60;
        return new CXEThreeTuple<>(_hms.a, _hms.b, miliSecond);
    }
}
