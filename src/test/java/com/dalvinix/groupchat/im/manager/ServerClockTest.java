/*
 * Checks ServerClock.isValidTime at the edges of the current server day: the server's current time
 * and the day's first millisecond pass, and the millisecond before fails.
 */
package com.dalvinix.groupchat.im.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerClockTest {

    /** An invitation counts from the start of the current server day; one sent before is expired. */
    @Test
    public void invitationIsValidOnTheServerDayItWasSent() {
        long todayStart = ServerClock.getTodayStartTime();

        assertTrue(ServerClock.isValidTime(ServerClock.getInstance().getCurrentTime()));
        assertTrue(ServerClock.isValidTime(todayStart));
        // One millisecond before the day's start already belongs to the previous server day, so
        // this is the tightest boundary check.
        assertFalse(ServerClock.isValidTime(todayStart - 1));
    }
}
