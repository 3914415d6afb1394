/*
 * Checks DateUtils.relativeDayLabel on "yyyy-MM-dd HH:mm" strings for tomorrow and yesterday, both
 * set to an hour in the half of the day opposite to now. As a result, one of the two dates is less
 * than 24 hours away, and a label that counted elapsed hours instead of calendar days would fail.
 */
package com.dalvinix.groupchat.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtilsTest {

    /** The events list's day label counts calendar days, whatever the hours of now and of the event. */
    @Test
    public void theDayLabelCountsCalendarDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar day = Calendar.getInstance();
        // An hour in the other half of the day from now.
        day.set(Calendar.HOUR_OF_DAY, day.get(Calendar.HOUR_OF_DAY) < 12 ? 13 : 1);
        day.add(Calendar.DATE, 1);
        assertEquals("明天", DateUtils.relativeDayLabel(format.format(day.getTime())));
        // Going back two days from tomorrow lands on yesterday, at the same moved hour and the
        // current minute.
        day.add(Calendar.DATE, -2);
        assertEquals("昨天", DateUtils.relativeDayLabel(format.format(day.getTime())));
    }
}
