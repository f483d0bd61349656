/*
 * Static helpers that compare epoch milliseconds with the current time and format them as text in
 * the default locale and time zone. Three shared SimpleDateFormat instances serve year, date and
 * date-time output, while the hour-minute and weekday patterns are built per call. The comparisons
 * either subtract in whole seconds or compare formatted strings. getCalendarCompareTo counts the
 * months between two year-month pairs.
 */
package com.synezo.fooldreamlib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {

    private static SimpleDateFormat yearSimpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static SimpleDateFormat dateTimeSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    //取得現在的毫秒數
    public static long getNowTimeInMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    //取得指定日期的毫秒數
    public static long getTimeInMillis(Calendar aCalendar) {
        return aCalendar.getTimeInMillis();
    }

    //是否是一小時之內的
    public static boolean isInHour(long aTime) {
        long tempNowTimeInMillis = getNowTimeInMillis();

        // Milliseconds are truncated to seconds first, so a difference of 3,600,999 ms gives 3600
        // and still counts; any time in the future also gives true.
        return (tempNowTimeInMillis - aTime) / 1000 <= 60 * 60;
    }

    //是否是今天
    public static boolean isToday(long aTime) {
        long tempNowTimeInMillis = getNowTimeInMillis();
        // The same formatted yyyy/MM/dd means the same calendar day in the default zone, not
        // within 24 hours.
        String tempNowDate = dateSimpleDateFormat.format(new Date(tempNowTimeInMillis));
        String tempTargetDate = dateSimpleDateFormat.format(new Date(aTime));

        return tempNowDate.equals(tempTargetDate);
    }

    //是否24小時之外的
    public static boolean isOver24(long aTime) {
        long tempNowTimeInMillis = getNowTimeInMillis();

        // Exactly 86,400 seconds already counts as over.
        return (tempNowTimeInMillis - aTime) / 1000 >= 60 * 60 * 24;
    }

    //是否相同年
    public static boolean isSameYear(long aTime) {
        long tempNowTimeInMillis = getNowTimeInMillis();
        String tempNowYear = yearSimpleDateFormat.format(new Date(tempNowTimeInMillis));
        String tempTargetYear = yearSimpleDateFormat.format(new Date(aTime));

        return tempNowYear.equals(tempTargetYear);
    }

    public static String getHourMinute(long aTime) {
        return getHourMinute(new Date(aTime));
    }

    public static String getHourMinute(Date aTime) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(aTime);
    }

    public static String getDate(long aTime) {
        return getDate(new Date(aTime));
    }

    public static String getDate(Date aTime) {
        return dateSimpleDateFormat.format(aTime);
    }

    public static String getDateAndWeek(long aTime) {
        return getDateAndWeek(new Date(aTime));
    }

    public static String getDateAndWeek(Date aTime) {
        return new SimpleDateFormat("yyyy/MM/dd (E)", Locale.getDefault()).format(aTime);
    }

    public static String getDateTime(long aTime) {
        return getDateTime(new Date(aTime));
    }

    public static String getDateTime(Date aTime) {
        return dateTimeSimpleDateFormat.format(aTime);
    }

    //取得與現在的時間差
    public static String getTimeDifferenceString( long aOldTime) {
        long tempNowTimeInMillis = getNowTimeInMillis();
        // Thresholds use strict greater-than: a difference of exactly 86,400 s skips the day
        // branch and reads 24小時前, while 90,000 s gives 90000 / 86400 = 1, so 1天前; anything up to
        // 60 s reads 1分鐘內.
        long tempDateDeff = ( tempNowTimeInMillis - aOldTime ) / 1000;
        String tempDate;
        // Above 259,200 s, which is three days, the plain date is shown instead of a count.
        if (tempDateDeff > 24 * 60 * 60 * 3) {//如果大於三天，顯示日期
            tempDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(aOldTime));
        } else if (tempDateDeff > 24 * 60 * 60) {//如果大於一天，顯示幾天前
            tempDate = String.valueOf((int) (tempDateDeff / (24 * 60 * 60))) + "天前";
        } else if (tempDateDeff > 60 * 60) {//如果大於一小時，顯示幾小時前
            tempDate = String.valueOf((int) (tempDateDeff / (60 * 60))) + "小時前";
        } else if (tempDateDeff > 60) {//如果大於一分鐘顯示幾分鐘
            tempDate = String.valueOf((int) (tempDateDeff / 60)) + "分鐘前";
        } else {
            tempDate = "1分鐘內";
        }
        return tempDate;
    }

    //計算兩個日期差了幾個月
    public static int getCalendarCompareTo( int aOldYear, int aOldMonth, int aNewYear, int aNewMonth ) {
        int tempReturn;
        if ( aOldYear == aNewYear && aOldMonth == aNewMonth ) {
            tempReturn = 0;
        } else if ( aOldYear == aNewYear ) {
            tempReturn = aNewMonth - aOldMonth;
        } else {
            //先算年代差
            tempReturn = (aNewYear - aOldYear) * 12;

            if ( aOldMonth > aNewMonth ) {
                tempReturn += aNewMonth - aOldMonth;
            } else if ( aOldMonth < aNewMonth ) {
                tempReturn += aNewMonth - aOldMonth;
            }
        }
        return tempReturn;
    }

}
