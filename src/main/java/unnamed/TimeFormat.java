/*
 * Turns timestamps given in seconds into day.month.year strings, optionally with hours and
 * minutes, and turns second counts into clock-style durations. formatTimestampFull does the date
 * work, and the other date methods only choose its flags. Unparseable input yields null instead of
 * an exception.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TimeFormat {

    /**
     * Index i holds month i+1 as two digits, matching the zero-based Calendar.MONTH value passed
     * in by formatTimestampFull.
     */
    private static String[] MONTHS = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    public static final String monthName(int month) {
        if ((month >= 0) && (month < 12)) {
            return MONTHS[month];
        }
        return null;
    }

    public static final String formatTimestamp(String timestamp, boolean local) {
        return formatTimestampFull(timestamp, local, true);
    }

    public static final String formatTimestampFull(String timestamp, boolean local, boolean withTime) {
        if (timestamp == null) {
            return null;
        }

        String ret = null;
        try {
            // The input is seconds; double keeps current epoch milliseconds exact.
            double stamp = Double.parseDouble(timestamp.trim()) * 1000;

            // shifts the time back by ten hours
            if (local) {
                stamp += -3.6E07F;
            }
            // The long cast drops any fractional millisecond left by fractional seconds.
            Date date = new Date((long)stamp);

            // Fields are read in the default time zone, so the output also depends on the device
            // setting, apart from the optional shift.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            if (withTime) {
                // Day and hour are not padded but minutes are, so minute 7 prints as 07 while hour
                // 9 prints as 9.
                ret = new StringBuffer()
                      .append(day)
                      .append(".")
                      .append(monthName(month))
                      .append(".")
                      .append(year)
                      .append(" ")
                      .append(hour)
                      .append(":")
                      .append(minute < 10 ? "0" : "")
                      .append(minute)
                      .toString();
            } else {
                ret = new StringBuffer()
                      .append(day)
                      .append(".")
                      .append(monthName(month))
                      .append(".")
                      .append(year)
                      .toString();
            }
        } catch (Exception e) {
            // Non-numeric text, or any other failure inside the block, makes the result null.
            ret = null;
        }

        return ret;
    }

    public static final String formatDate(String timestamp) {
        return formatTimestamp(timestamp, false);
    }

    public static final String formatDateOnly(String timestamp) {
        return formatTimestampFull(timestamp, false, false);
    }

    /**
     * For example, 7 becomes "07" and 42 stays "42".
     */
    public static final String twoDigits(int data) {
        if (data < 10) {
            return new StringBuffer("0").append(String.valueOf(data)).toString();
        } else {
            return String.valueOf(data);
        }
    }

    public static final String formatDuration(String value) {
        if (value == null) {
            return null;
        }

        String ret = null;
        try {
            int val = Integer.parseInt(value);
            // Example: 3725 seconds gives sec 5, min 62 % 60 = 2, reminder 3605 and hor 1, so the
            // result is "01:02:05".
            int sec = val % 60;
            int min = val / 60 % 60;
            int reminder = val - min * 60;
            // Hours wrap at 24, so whole days are dropped from the output.
            int hor = reminder / 3600 % 24;

            StringBuffer sb = new StringBuffer();

            // The hour field is left out when it is zero, so 125 seconds prints as "02:05".
            if (hor > 0) {
                sb.append(twoDigits(hor));
                sb.append(":");
            }
            sb.append(twoDigits(min));
            sb.append(":");
            sb.append(twoDigits(sec));

            ret = sb.toString();
        } catch (Exception e) {
        }

        // This stays null when value is not an integer, since the empty catch swallows the parse
        // error.
        return ret;
    }
}
