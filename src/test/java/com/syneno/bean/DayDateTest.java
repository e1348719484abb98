/*
 * Checks the DayDate comparisons and formats that the gallery headers use. Each check runs against
 * a fixed noon reference built by at, and the day before is that reference minus 24 hours in
 * milliseconds.
 */
package com.syneno.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The day rules the gallery's date headers rest on: today, yesterday, last 7 days, this month, older. */
public class DayDateTest {

    /**
     * Builds a DayDate at the given hour in the default time zone. Calendar months count from
     * zero, hence month - 1. clear() zeroes the minutes, seconds and milliseconds, so each instant
     * is exact.
     */
    private static DayDate at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return new DayDate(calendar.getTimeInMillis());
    }

    @Test
    public void daysFallUnderTheHeadersTheGalleryShows() {
        DayDate today = at(2024, 3, 20, 12);
        DayDate yesterday = new DayDate(today.getTimeMillis() - 86400000L);

        // An 8 o'clock time passes although it is earlier than the noon reference, so the check
        // compares calendar days, not instants.
        assertTrue(at(2024, 3, 20, 8).isSameOrAfter(today));
        assertFalse(at(2024, 3, 19, 23).isSameOrAfter(today));
        assertTrue(at(2024, 3, 19, 9).isSameOrAfter(yesterday));
        assertFalse(at(2024, 3, 18, 23).isSameOrAfter(yesterday));

        DayDate lastWeek = at(2024, 3, 14, 9);
        // Six days before the reference counts as within 7; the day checked at 37, fifteen days
        // back, does not.
        assertTrue(lastWeek.isWithinDaysOf(today, 7));
        assertEquals("03-14", lastWeek.formatMonthDay());

        DayDate earlierThisMonth = at(2024, 3, 5, 9);
        assertFalse(earlierThisMonth.isWithinDaysOf(today, 7));
        assertTrue(earlierThisMonth.isSameMonth(today));

        DayDate older = at(2023, 3, 20, 9);
        assertFalse(older.isSameMonth(today));
        assertEquals("2023-03", older.formatYearMonth());
        assertEquals("2024-01", at(2024, 1, 31, 9).formatYearMonth());
    }
}
