/*
 * Checks that TimeUtils.isSameDay compares local calendar dates rather than the distance between
 * two times.
 */
package com.android.absbase.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilsTest {

    @Test
    public void sameDayFollowsTheLocalCalendarDayNotA24HourWindow() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 23, 59, 0);
        long lateEvening = c.getTimeInMillis();
        c.set(2024, Calendar.MARCH, 5, 0, 1, 0);
        long earlyMorning = c.getTimeInMillis();
        c.set(2024, Calendar.MARCH, 6, 0, 1, 0);
        long nextDay = c.getTimeInMillis();
        // 00:01 and 23:59 of one day, nearly 24 hours apart, are the same day; 23:59 and the next
        // 00:01, two minutes apart, are not.
        assertTrue(TimeUtils.isSameDay(earlyMorning, lateEvening));
        assertFalse(TimeUtils.isSameDay(lateEvening, nextDay));
    }
}
