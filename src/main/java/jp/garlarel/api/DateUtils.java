/*
 * Formats and parses dates in one Japanese year-month-day pattern, and decides whether a recurring
 * prompt is due by counting whole days since a date. isDueSinceInstall reads the install date
 * string from AppPreferences, parses it with parseDate and passes it to isDueEveryDays.
 */
package jp.garlarel.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static String formatDate(Date date){
        // Uses the same pattern as parseDate, so a string written here parses back to midnight of
        // that day; the time of day is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return simpleDateFormat.format(date);
    }

    public static boolean isDueEveryDays(Date latestRatingAsked, int intervalDays){
        // A zero interval would make the modulo below divide by zero, so it returns false
        // directly.
        if(intervalDays == 0) {
            return false;
        }
        boolean due = false;
        // A null latestRatingAsked fails inside this try and leaves due false.
        try {
            Date today = new Date(System.currentTimeMillis());
            long diff = today.getTime() - latestRatingAsked.getTime();// ミリ秒
            // Whole days are truncated. With intervalDays 7, 14 days 5 hours gives 14 % 7 == 0, so
            // due; 15 days gives 1, so not due; the same day gives 0, so due.
            due = (int) (diff / TimeUnit.DAYS.toMillis(1)) % intervalDays == 0;
        } catch (Exception ignored) {

        }
        return due;
    }

    public static boolean isDueSinceInstall(int intervalDays){
        boolean due = false;
        String installDate = AppPreferences.loadInstallDate();
        try {
            // When no install date was saved, parsing fails and due stays false.
            Date installDateParsed = parseDate(installDate);
            due = isDueEveryDays(installDateParsed, intervalDays);
        } catch (ParseException ignored) {

        }
        return due;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        java.sql.Date sqlDate1 = new java.sql.Date(date1.getTime());
        java.sql.Date sqlDate2 = new java.sql.Date(date2.getTime());
        // java.sql.Date.toString gives yyyy-mm-dd in the default time zone, so equal strings mean
        // the same calendar day, whatever the times.
        return sqlDate1.toString().equals(sqlDate2.toString());
    }


    public static Date parseDate(String installDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return simpleDateFormat.parse(installDate);
    }
}
