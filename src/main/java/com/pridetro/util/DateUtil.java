package com.pridetro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String PATTERN_YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_YMD = "yyyy-MM-dd";

    /**
     * get current date (string)
     */
    public static String getCurrentDate(String pattern) {
        // getFormatDate expects seconds
        return getFormatDate(System.currentTimeMillis() / 1000, pattern);
    }

    /**
     * format time as date (string)
     * @param seconds time in seconds
     */
    public static String getFormatDate(long seconds, String pattern) {
        String date;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            // The input is in seconds; appending "000" turns it into milliseconds, for example
            // 1500000000 becomes 1500000000000.
            Date curDate = new Date(
                    Long.parseLong(seconds + "000"));
            date = formatter.format(curDate);
        } catch (Exception e) {
            e.printStackTrace();
            // Any formatting failure, such as an invalid pattern, returns "NG" instead of
            // throwing.
            date = "NG";
        }
        return date;
    }

    /**
     * calculate "date" interval milliseconds with current date milliseconds
     * @param date date string
     * @param pattern pattern
     * @return milliseconds
     */
    public static long spaceMillisWithCurrentDate(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date posDate = null;
        try {
            posDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, posDate stays null and this line throws NullPointerException. A
        // positive result means the date lies in the future.
        return posDate.getTime() - System.currentTimeMillis();
    }

    /**
     * calculate "date" interval days with current date
     * @param date date string
     * @param pattern pattern
     * @return days
     */
    public static int spaceDayWithCurrentDate(String date, String pattern) {
        long dayMillis = 24 * 60 * 60 * 1000;
        // Integer division truncates toward zero, so 36 hours ahead gives 1 and 36 hours past
        // gives -1.
        return (int) (spaceMillisWithCurrentDate(date, pattern) / dayMillis);
    }

    /**
     * get after date
     * @param day number of days
     * @param pattern pattern
     * @return date
     */
    public static String afterDate(int day,String pattern){
        long curMillis = System.currentTimeMillis();
        // The 24L makes the product a long, so large day counts do not overflow int; 30 days gives
        // 2592000000 ms.
        long dayMillis = day*24L*60*60*1000;
        long afterTime = curMillis+dayMillis;
        Date afterDate = new Date();
        afterDate.setTime(afterTime);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(afterDate);
    }


    /**
     * 日期转化，字符转为日期date
     * @param string 日期字符串（yyyy-MM-dd）
     * @return date
     */
    public static Date parse(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_YMD, Locale.CHINA);
        Date date = null;
        try {
            // On a parse failure this returns null instead of throwing.
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


}
