/*
 * Parses, formats and compares dates for display, mostly with SimpleDateFormat in the device
 * default zone and locale. Parsers return null and formatters catch exceptions, so callers usually
 * get null or the original string instead of an exception. Countdown helpers compare a parsed
 * purchase timestamp with a zone-shifted "now" from getCurrentTimeInZone. getDueText builds on
 * getDaysFromUnix, and the two split helpers break a millisecond span into hours and minutes.
 */
package com.rentebex.utils;

import android.text.format.DateUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Each call returns a new Calendar in the default zone and locale, so callers can change it
     * freely.
     */
    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone and locale. An unparseable string yields
     * null, which the catches in getRemainingMillis and formatDateTimePipe absorb.
     */
    public static Date parseDateTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Catches only ParseException, so a null input throws instead of returning null.
     */
    public static Date parseDate(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reads a "yyyy/MM" string and returns the US short month name, so month 03 gives "Mar". Input
     * that fails to parse is returned unchanged.
     */
    public static String formatMonthAbbrev(String dtStart) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM", Locale.US);
        try {
            Date date = format.parse(dtStart);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            SimpleDateFormat format2 = new SimpleDateFormat("MMM", Locale.US);
            return format2.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dtStart;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        boolean result = false;
        // If either argument is null, the method reports a match. Otherwise it compares year,
        // month and day of month in the default zone.
        if (date1 == null || date2 == null) {
            return true;
        }
        if (date1.getYear() == date2.getYear()
                && date1.getMonth() == date2.getMonth()
                && date1.getDate() == date2.getDate()) {
            result = true;
        }
        return result;
    }

    /**
     * A null date is caught and yields null, but an invalid pattern throws from the constructor,
     * which sits outside the try.
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String myDate = null;
        try {
            myDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDate;
    }

    public static String formatMonthDayYear(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        String myDate = null;

        try {
            myDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myDate;
    }

    public static String formatDayMonth(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        String myDate = null;

        try {
            myDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myDate;
    }

    public static String formatTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String myDate = null;
        try {
            myDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDate;
    }

    /**
     * The month is 0-based as in Calendar, so 0 gives the first name in the default locale's list.
     * Any value outside 0..11 returns "wrong".
     */
    public static String getMonthName(int month) {
        String[] months = new DateFormatSymbols().getMonths();
        if (month >= 0 && month <= 11) {
            return months[month];
        }
        return "wrong";
    }


    /**
     * The argument is treated as milliseconds since the epoch. Times on the same day use the
     * notification_today resource, filled with a comma and an "hh:mm a" time. Other days get "dd
     * MMMM yyyy, hh:mm a". Results are upper-cased with dots removed. A non-positive value leaves
     * formattedDate null, so the dereference throws, the exception is logged, and null is
     * returned.
     */
    public static String formatNotificationTime(long unixTimeStamp) {
        String formattedDate = null;
        try {
            if (unixTimeStamp > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(unixTimeStamp);
                Date date = cal.getTime();
                if (isSameDay(date, Calendar.getInstance().getTime())) {
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
                    String time = timeFormatter.format(date);
                    formattedDate = String.format(AppController.getInstance().getString(R.string.notification_today), ",", time);
                } else {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");
                    formattedDate = dateFormatter.format(date);
                }
            }
            return formattedDate.toUpperCase().replace(".", "");
        } catch (Exception e) {
            Crashlytics.log("DateUtils getDate() unixTimeStamp=" + unixTimeStamp);
            Crashlytics.logException(e);
        }
        return formattedDate;
    }


    /**
     * Builds "HH:mm", then the separator resource, a space and the capitalized "dd MMMM yyyy"
     * date, and removes dots. Non-positive input ends in a logged exception and null, as in
     * formatNotificationTime.
     */
    public static String formatPriceListTime(long unixTimeStamp) {
        String formattedDate = null;
        try {
            if (unixTimeStamp > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(unixTimeStamp);
                Date date = cal.getTime();
                formattedDate = formatTime(date);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy");
                formattedDate = formattedDate + AppController.getInstance().getString(R.string.price_list_time_format_separator) + " "
                        + AyoUtils.capitalize(dateFormatter.format(date));
            }
            return formattedDate.replace(".", "");
        } catch (Exception e) {
            Crashlytics.log("DateUtils getDate() unixTimeStamp=" + unixTimeStamp);
            Crashlytics.logException(e);
        }
        return formattedDate;
    }

    /**
     * Same layout as formatPriceListTime but with a literal ", " separator. A null date makes
     * formatTime return null and the date formatter throw, so null is returned after logging.
     */
    public static String formatDateWithTime(Date date) {
        String formattedDate = null;
        try {
            formattedDate = formatTime(date);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy");
            formattedDate = formattedDate + ", " + AyoUtils.capitalize(dateFormatter.format(date));
            return formattedDate.replace(".", "");
        } catch (Exception e) {
            Crashlytics.log("DateUtils getDate() unixTimeStamp=" + date);
            Crashlytics.logException(e);
        }
        return formattedDate;
    }

    public static String getRelativeDaysAgo(String ts_purchase) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedDate = null;
        String days_ago = "";

        try {
            convertedDate = formatter.parse(ts_purchase);

            Date dateNow = getCurrentTimeInZone("Asia/Jakarta");
            long diff = dateNow.getTime() - convertedDate.getTime();
            // Counts whole days with truncating integer division, so 47 elapsed hours give 1.
            // Anything under 24 hours, or in the future, falls to the relative-time branch.
            long DaysDiff = diff / (24 * 60 * 60 * 1000);

            if (DaysDiff > 0)
                days_ago = DaysDiff + " " + AppController.getInstance().getString(R.string.days_ago);
            else {
                // A minimum resolution of 0 lets the platform choose the unit, such as seconds,
                // minutes or hours, and the text is lower-cased. A parse failure returns the input
                // string.
                days_ago = DateUtils.getRelativeTimeSpanString(convertedDate.getTime(),
                        dateNow.getTime(), 0L).toString().toLowerCase();
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return ts_purchase;
        }
        return days_ago;
    }

    /**
     * Formats the current instant as wall-clock text in the given zone, then parses that text back
     * in the device default zone. The returned Date therefore holds the zone's local time read as
     * default-zone time, and it equals now only when the device is in that zone.
     */
    public static Date getCurrentTimeInZone(String timezone) {
        Date date = new Date();
        try {
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone zone = TimeZone.getTimeZone(timezone);
            utcFormat.setTimeZone(zone);
            date = parseDateTime(utcFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same pattern as parseDate, but it catches every exception, so null or bad input returns
     * null.
     */
    public static Date parseDateOnly(String time) {
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            return formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getDaysFromUnix(String epochSeconds) {
        int daysDiff = -1;
        try {
            Date today = now().getTime();
            Date targetTime = now().getTime();
            // The string holds epoch seconds, so multiplying by 1000 gives milliseconds.
            // TimeUnit.convert truncates toward zero: 36 hours ahead gives 1 and 12 hours past
            // gives 0. A non-numeric string leaves the -1 default.
            targetTime.setTime(Long.parseLong(epochSeconds) * 1000);// milliseconds
            final long diffInMillis = targetTime.getTime() - today.getTime();
            daysDiff = (int) TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return daysDiff;
    }

    public static String getDueText(String epochSeconds) {
        String dueText = "";
        try {
            int daysDiff = getDaysFromUnix(epochSeconds);
            // Zero days gives "Due today", and one or more days give singular or plural text with
            // a trailing space. Negative values, including the -1 failure result, leave an empty
            // string.
            if (daysDiff == 0) {
                dueText = "Due today";
            } else if (daysDiff == 1)
                dueText = "Due " + daysDiff + " day ";
            else if (daysDiff > 1)
                dueText = "Due " + daysDiff + " days ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dueText;
    }

    public static long getRemainingMillis(String ts_purchase, long paymentWindowInMinutes) {
        long diffInMillis = 0;
        try {
            Date convertedDate = parseDateTime(ts_purchase);
            Date dateNow = getCurrentTimeInZone("Asia/Jakarta");
            long diff = dateNow.getTime() - convertedDate.getTime();
            // Computes the time left in a payment window that starts at the purchase timestamp: a
            // 60-minute window with 15 minutes elapsed gives 2,700,000 ms. The result goes
            // negative once the window has passed, and an unparseable timestamp yields 0 through
            // the catch.
            diffInMillis = TimeUnit.MINUTES.toMillis(paymentWindowInMinutes) - diff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffInMillis;
    }

    /**
     * Uses a 12-hour "hh" with no AM/PM marker. If parsing fails, the null date throws and the
     * original string is returned.
     */
    public static String formatDateTimePipe(String ts_purchase) {
        String formattedDateTime = ts_purchase;
        try {
            Date convertedDate = parseDateTime(ts_purchase);
            formattedDateTime = new SimpleDateFormat("dd MMM yyyy | hh:mm").format(convertedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDateTime;
    }

    /**
     * Returns whole hours in the span, not capped at 24: 3,725,000 ms is 3725 s, or 62 minutes, so
     * 1 hour.
     */
    public static long getHoursPart(long timeInMillis) {
        long timeInSecond = timeInMillis / 1000;
        long second = timeInSecond % 60;
        long timeInMinute = timeInSecond / 60;
        long minute = timeInMinute % 60;
        long hour = timeInMinute / 60;
        return hour;
    }

    /**
     * Returns the minutes left after whole hours, so the same 3,725,000 ms gives 62 % 60 = 2.
     */
    public static long getMinutesPart(long timeInMillis) {
        long timeInSecond = timeInMillis / 1000;
        long second = timeInSecond % 60;
        long timeInMinute = timeInSecond / 60;
        long minute = timeInMinute % 60;
        long hour = timeInMinute / 60;
        return minute;
    }

    // Get age
    public static int getAge(String birthdate, String dateformat) {
        // Parses the birthdate with the caller's pattern. A ParseException returns 0, but a future
        // birthdate throws IllegalArgumentException to the caller, because only ParseException is
        // caught.
        int age = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
        Date mDate;
        try {
            mDate = sdf.parse(birthdate);
            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();

            dob.setTime(mDate);

            if (dob.after(today)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }

            // The year difference drops by one while this year's birthday is still ahead, meaning
            // a later birth month, or the same month with a later day.
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            int month1 = today.get(Calendar.MONTH);
            int month2 = dob.get(Calendar.MONTH);
            if (month2 > month1) {
                age--;
            } else if (month1 == month2) {
                int day1 = today.get(Calendar.DAY_OF_MONTH);
                int day2 = dob.get(Calendar.DAY_OF_MONTH);
                if (day2 > day1) {
                    age--;
                }
            }
            return age;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

}
