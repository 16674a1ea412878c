/*
 * Turns dotted date strings and server timestamps in seconds into display text. toLongDate and
 * splitDate find the first two dots to split "day.month[.year]". toLongDate swaps the month number
 * for a Russian or English name, chosen by Localizer.getLanguage(). formatTimestamp reads fields
 * from a Calendar in the default time zone, and formatTimestampTz, formatDateTime and formatDate
 * only pass flags to it. On bad input these methods return the input unchanged, zeros or null
 * rather than throwing.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * A static utility class for manipulating Dates.
 */
public final class DateUtil
{
    
    /**
     * Indexed 0..11, so toLongDate reads entry month-1 for a 1-based month taken from the text.
     */
    private static String[] monthNamesRu = {"января", "февраля", "марта", "апреля",
        "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", 
        "декабря"};

    private static String[] monthNamesEn = {"January", "February", "March", "April",
        "May", "June", "July", "August", "September", "October", "November",
        "December"};

    /**
     * Indexed by Calendar.MONTH, which counts from 0, so getMonthNumber(3) gives "04".
     */
    private static String[] monthNumbers =  {"01", "02", "03", "04",
        "05", "06", "07", "08", "09", "10",
        "11", "12"};

    public final static String getMonthNumber(int num) {
        // Out-of-range numbers give null, which StringBuffer.append writes as "null".
        return (num >= 0  &&  num < 12) ? monthNumbers[num] : null;
    }

    
    // Takes something like '12.04.1983' and returns '12 апреля 1983'
    public final static String toLongDate(String timestampStr) {
        String timestampOut = timestampStr;

        try {
            int firstPeriod = timestampStr.indexOf('.');
            // The search starts just past the first dot. With no dot at all, firstPeriod+1 is 0
            // and this also returns -1, so neither branch below runs.
            int secondPeriod = timestampStr.indexOf('.', firstPeriod + 1);

            if (firstPeriod != -1 && secondPeriod != -1) {
                String monthStr = timestampStr.substring(firstPeriod + 1, secondPeriod);
                // A non-numeric month, or one outside 1..12, throws here or at the array index
                // below; the catch then returns the input unchanged. Example "12.04.1983": the
                // dots are at 2 and 5, monthStr is "04", and the result is "12 апреля 1983".
                int month = Integer.parseInt(monthStr);

                StringBuffer sb = new StringBuffer();
                sb.append( timestampStr.substring(0, firstPeriod) );
                sb.append(" ");
                // Language 0 picks the Russian names; any other value picks English.
                if (Localizer.getLanguage() == 0) 
                    sb.append(monthNamesRu[month-1]);
                else
                    sb.append(monthNamesEn[month-1]);
                
                sb.append(" ");
                sb.append( timestampStr.substring(secondPeriod + 1, timestampStr.length()) );

                timestampOut = sb.toString();
            }
            else if (firstPeriod != -1 && secondPeriod == -1) {
                // Two-part form such as "12.04" becomes "12 апреля", with no year.
                String monthStr = timestampStr.substring(firstPeriod + 1, timestampStr.length());
                int month = Integer.parseInt(monthStr);
                

                StringBuffer sb = new StringBuffer();
                sb.append( timestampStr.substring(0, firstPeriod) );
                sb.append(" ");
                if (Localizer.getLanguage() == 0) 
                    sb.append(monthNamesRu[month-1]);
                else
                    sb.append(monthNamesEn[month-1]);
                
                timestampOut = sb.toString();
            }
        } catch (Exception e) {
            timestampOut = timestampStr;
        }

        return timestampOut;
    }


public final static String[] splitDate(String timestampStr) {
        // If the text has no dot, all three elements stay null. "12.04" gives {"12", "04", "0"}.
        String[] date = new String[3];

        try {
            int firstPeriod = timestampStr.indexOf('.');
            int secondPeriod = timestampStr.indexOf('.', firstPeriod + 1);

            if (firstPeriod != -1 && secondPeriod != -1) {
              String monthStr = timestampStr.substring(firstPeriod + 1, secondPeriod);
              date[0] = timestampStr.substring(0, firstPeriod);
              date[1] = monthStr;
              date[2] = timestampStr.substring(secondPeriod + 1, timestampStr.length()); 
            }
            else if (firstPeriod != -1 && secondPeriod == -1) {
                String monthStr = timestampStr.substring(firstPeriod + 1, timestampStr.length());
                date[0] = timestampStr.substring(0, firstPeriod);
                date[1] = monthStr;
                date[2] = "0";
            }
        } catch (Exception e) {
            // A null argument throws at indexOf and ends up here.
            date = new String[]{"0", "0", "0"};
        }

        return date;
    }


    /**
     * Converts the specified time in seconds from the server to a date and
     * time string in the current timezone. 
     * 
     * @param timestampStr - time string in seconds to be converted
     * 
     * @param addHours - indicates whether the time is to be shifted back by ten hours.
     *
     * @return the converted string
     */
    public final static String formatTimestampTz(String timestampStr, boolean addHours) {
        return formatTimestamp(timestampStr, addHours, true);
    }

    /**
     * Converts the specified time in seconds from the server to a date string
     * in the current timezone. 
     * 
     * @param timestampStr - time string in seconds to be converted
     * 
     * @param addHours - indicates whether the time is to be shifted back by ten hours.
     *
     * @param includeTime - include time also.
     * 
     * @return the converted string
     */
    public final static String formatTimestamp(String timestampStr, 
        boolean addHours, boolean includeTime) 
    {
    
        if (timestampStr == null)
            return null;
    
        String result = null;

        try {
            // Seconds may be fractional; they are scaled to milliseconds for Date. addHours
            // subtracts 3.6E07 ms, which is ten hours.
            double fl = Double.parseDouble(timestampStr.trim());
            double offset = fl * 1000.0;

            if (addHours)
                offset += -3.6E07;

            // The cast truncates any fraction of a millisecond.
            Date d = new Date((long) offset);

            // The fields below are read in the default time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            int  day   = cal.get(Calendar.DAY_OF_MONTH);
            int  month = cal.get(Calendar.MONTH);
            int  year  = cal.get(Calendar.YEAR);

            int  hr = cal.get(Calendar.HOUR_OF_DAY); // 0..23
            int  mi = cal.get(Calendar.MINUTE);

            // Day and hour are not zero-padded, but minutes are, e.g. "5.04.1983 9:07".
            if (includeTime) 
                result = new StringBuffer()
                            .append(day).append(".").append(getMonthNumber(month))
                            .append(".").append(year).append(" ").append(hr)
                            .append(":").append(mi < 10? "0" : "").append(mi)
                            .toString();
            else
                result = new StringBuffer().
                            append(day).append(".").append(getMonthNumber(month))
                            .append(".").append(year)
                            .toString();
        }
        catch (Exception ex) {}

        // Stays null if parsing or formatting threw.
        return result;
    }


    /**
     * Same as the above, but with time included
     */
    public final static String formatDateTime(String timestampStr) {
        return formatTimestampTz(timestampStr, false);
    }


    /**
     * Same as the above, but time is not included
     */
    public final static String formatDate(String timestampStr) {
        return formatTimestamp(timestampStr, false, false);
    }

    
    /**
     * Values below 10 get a leading zero, so 7 becomes "07".
     */
    public static final String twoDigits(int value) {
        if (value < 10) 
            return new StringBuffer("0").append(String.valueOf(value)).toString();
        else
            return String.valueOf(value);
    }
    
    /**
     * Formats a duration given in seconds.
     * @return The duration in format [hh:]mm:ss
     */
    public final static String formatDuration(String durationStr) { 
        // Non-integer text also yields null, through the catch below.
        if (durationStr == null) {
            return null;
        }
        
        
        String result = null;
        try {
            // Trace for 3725: seconds 5, minutes 62%60 = 2, duration becomes 3605, hours 1, giving
            // "01:02:05". Hours are taken modulo 24, so whole days are dropped.
            int duration = Integer.parseInt(durationStr);
            int seconds = duration % 60;
            int minutes = (duration / 60) % 60;
            duration = duration - 60 * minutes;
            int hours = (duration / 3600) % 24;
            StringBuffer buffer = new StringBuffer();
            // The hour part is left out when zero, e.g. 125 gives "02:05".
            if (hours > 0) {
                buffer.append(twoDigits(hours));
                buffer.append(":");
            }

            buffer.append(twoDigits(minutes));
            buffer.append(":");
            buffer.append(twoDigits(seconds));
            result = buffer.toString();
        }
        catch (Exception ex) {}
        
        return result;
    }    
}
