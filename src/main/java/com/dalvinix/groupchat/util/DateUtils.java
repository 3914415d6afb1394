/*
 * Static helpers that turn timestamps and date strings into display labels and numbers. Watch the
 * units: formatTimeOrDay, formatRelativeTime and formatTimeWithPattern take epoch seconds,
 * isNotToday takes milliseconds, and parseToEpochSeconds returns seconds, which ageFromBirthday
 * multiplies back to milliseconds. Each call builds its own SimpleDateFormat and Calendar, so
 * calls share no state. All of them use the device's default time zone and clock, except
 * isNotToday, which reads the current time from ServerClock.
 */
package com.dalvinix.groupchat.util;

import android.text.TextUtils;

import com.dalvinix.groupchat.im.manager.ServerClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils
{
    /**
     * Takes seconds. Times from today's midnight onward (future times included) return only the
     * today label plus a space. Times between yesterday's midnight and today's return the
     * yesterday label. Anything older is formatted with pattern. Example: 08:00 today gives the
     * today label, 23:00 yesterday gives the yesterday label, and three days ago gives the
     * formatted date. No time of day is added to the two labels.
     */
    public static String formatTimeOrDay(long updateTime, String pattern)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        Date updateTimeDate = new Date(updateTime * 1000);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.set(java.util.Calendar.YEAR, calendar.get(java.util.Calendar.YEAR));
        now.set(java.util.Calendar.MONTH, calendar.get(java.util.Calendar.MONTH));
        now.set(java.util.Calendar.DATE, calendar.get(java.util.Calendar.DATE));
        // Turns now into the start of the current day; the YEAR/MONTH/DATE sets above copy the
        // same day and do not change it.
        now.set(java.util.Calendar.HOUR_OF_DAY, 0);
        now.set(java.util.Calendar.MINUTE, 0);
        now.set(java.util.Calendar.SECOND, 0);

        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.set(java.util.Calendar.YEAR, calendar.get(java.util.Calendar.YEAR));
        yesterday.set(java.util.Calendar.MONTH, calendar.get(java.util.Calendar.MONTH));
        // On the first of a month DATE becomes 0, which the lenient default Calendar rolls back to
        // the last day of the previous month.
        yesterday.set(java.util.Calendar.DATE, calendar.get(java.util.Calendar.DATE) - 1);
        yesterday.set(java.util.Calendar.HOUR_OF_DAY, 0);
        yesterday.set(java.util.Calendar.MINUTE, 0);
        yesterday.set(java.util.Calendar.SECOND, 0);

        calendar.setTime(updateTimeDate);
        String dateStr = "";

        if (calendar.after(now))
            dateStr = "今天 ";
        else if (calendar.before(now) && calendar.after(yesterday))
        {
            dateStr = "昨天 ";
        }
        else
        {
            dateStr = formatter.format(updateTimeDate);
        }

        return dateStr;
    }

    /**
     * Takes milliseconds. A value of 0 counts as not today.
     */
    public static boolean isNotToday(long timeMills)
    {
        boolean notToday = true;

        if (timeMills != 0)
        {
            long curTimeMills = ServerClock.getInstance().getCurrentTimeMillis();

            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTimeInMillis(curTimeMills);
            // Folds the date into year*1000 + day-of-year. For example, day 45 of year Y gives
            // Y*1000+45. DAY_OF_YEAR never exceeds 366, so different dates never share a key. Both
            // keys use the device time zone.
            int curDay = curCalendar.get(Calendar.YEAR) * 1000 + curCalendar.get(Calendar.DAY_OF_YEAR);

            curCalendar.setTimeInMillis(timeMills);
            int msgDay = curCalendar.get(Calendar.YEAR) * 1000 + curCalendar.get(Calendar.DAY_OF_YEAR);
            notToday = (curDay != msgDay);
        }
        return notToday;
    }

    public static String shortenDateTime(String longTimeString)
    {
        // Converts a "yyyy-MM-dd HH:mm" string to "MM-dd HH:mm" by dropping the year. For example,
        // "…-03-07 09:05" becomes "03-07 09:05". On a parse failure it returns the input
        // unchanged.
        DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String shortTimeString = "";
        try
        {
            Date longTimeDate = parseFormat.parse(longTimeString);
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
            shortTimeString = formatter.format(longTimeDate);
        }
        catch (Exception e)
        {
        }
        return TextUtils.isEmpty(shortTimeString) ? longTimeString : shortTimeString;
    }

    /**
     * 返回时间显示
     */
    public static final String formatRelativeTime(long msgTime)
    {
        msgTime = msgTime * 1000;
        long curTime = System.currentTimeMillis();
        // 以天为单位
        long timeZoneOffset = TimeZone.getDefault().getRawOffset();
        // Turns both instants into local day numbers by adding the raw zone offset (daylight
        // saving is not included) and dividing by the milliseconds in a day. The difference is the
        // number of calendar days back. For example, a message from any hour yesterday gives 1.
        int timeDelta = (int)((curTime + timeZoneOffset) / (24 * 3600 * 1000L) - (msgTime + timeZoneOffset)
                / (24 * 3600 * 1000L));

        String formatPattern = "MM月dd日 HH点";
        String timeTitle = "";
        // A difference of 0, 1 or 2 gives a day label plus the hour only. For example, 09:00
        // yesterday gives the yesterday label followed by "09点". Other values, including negative
        // ones for future times, fall to default and keep the month-day-hour pattern.
        switch (timeDelta)
        {
            case 0:
                timeTitle += "今天  ";
                formatPattern = "HH点";
                break;
            case 1:
                timeTitle += "昨天  ";
                formatPattern = "HH点";
                break;
            case 2:
                timeTitle += "前天  ";
                formatPattern = "HH点";
                break;
            default:
            {
                // Compares 364-day buckets counted from the epoch instead of calendar years. The
                // year is added only when the two instants fall in different buckets.
                long year = 364 * 24 * 3600 * 1000L;
                if ((curTime + timeZoneOffset) / year != (msgTime + timeZoneOffset) / year)
                {
                    formatPattern = "yyyy年MM月dd日 HH点";
                }
            }
                break;
        }
        return timeTitle + new SimpleDateFormat(formatPattern).format(new Date(msgTime));
    }

    /**
     * Takes seconds. If format throws, the exception is printed and an empty string is returned.
     * The pattern itself is parsed outside the try.
     */
    public static String formatTimeWithPattern(long timestamp, String pattern)
    {
        String timeString = "";
        Date targetTime = new Date(timestamp * 1000);
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        try
        {
            timeString = dateFormat.format(targetTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return timeString;
    }

    /**
     * Accepts a "yyyy-MM-dd" string or a seconds count, through parseToEpochSeconds. It first
     * assumes this year's birthday is still ahead (currentYear - birthYear - 1), then moves the
     * birth instant into the current year and adds 1 if now is past it. For example, born in year
     * Y and now in year Y+30, it returns 29 before the birthday and 30 after it. A date-only
     * birthday falls at midnight, so the birthday itself already counts.
     */
    public static String ageFromBirthday(String birthday)
    {
        Calendar now = Calendar.getInstance();
        long birthdayTime = parseToEpochSeconds(birthday);
        int currentYear = now.get(Calendar.YEAR);
        now.clear();
        now.setTimeInMillis(birthdayTime * 1000);
        int age = currentYear - now.get(Calendar.YEAR) - 1;

        // set keeps the hour and minute of the birth instant and replaces only the year, month and
        // day.
        now.set(currentYear, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (Calendar.getInstance().after(now))
        {
            age += 1;
        }
        return String.valueOf(age);
    }

    /**
     * A '-' after the first character selects "yyyy-MM-dd" parsing to seconds; a parse failure is
     * printed and returns 0. Any other string goes to Long.parseLong as seconds, so "-5" yields
     * -5. A non-numeric string throws NumberFormatException to the caller.
     */
    public static long parseToEpochSeconds(String dateTime)
    {
        long timestamp = 0;
        if (dateTime.indexOf("-") > 0)
        {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                timestamp = dateFormat.parse(dateTime).getTime() / 1000;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            timestamp = Long.parseLong(dateTime);
        }
        return timestamp;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" and returns null on failure. Both sides are cut back to midnight,
     * so the difference is a whole number of days. For example, tomorrow 10:00 gives 86400000 ms,
     * which is 1 and returns the tomorrow label.
     */
    public static String relativeDayLabel(String targetTime)
    {
        Calendar current = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try
        {
            current.setTime(new Date());
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            current.set(Calendar.MILLISECOND, 0);
            other.setTime(format.parse(targetTime));
            other.set(Calendar.HOUR_OF_DAY, 0);
            other.set(Calendar.MINUTE, 0);
            other.set(Calendar.SECOND, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        int days = (int)((other.getTimeInMillis() - current.getTimeInMillis()) / (24 * 3600 * 1000));
        // Anything more than two days in the past returns one fixed text. From -2 to 2 the switch
        // returns a day label. Later days return the count plus a suffix, so 5 gives "5天后".
        if (days < -2)
        {
            return "活动已经";
        }
        switch (days)
        {
            case -2:
                return "前天";
            case -1:
                return "昨天";
            case 0:
                return "今天";
            case 1:
                return "明天";
            case 2:
                return "后天";
        }
        return days + "天后";
    }
}
