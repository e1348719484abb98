/*
 * Stores a timestamp together with its calendar year, 1-based month and day, taken through
 * java.util.Date in the default time zone, and compares or formats those parts. The no-argument
 * constructor leaves every field at zero until setTimeMillis is called.
 */
package com.syneno.bean;

import java.util.Date;

public class DayDate {

    private long timeMillis;
    private int year;
    private int month;
    private int day;

    public DayDate(long timeMillis) {
        Date date = new Date(timeMillis);
        this.timeMillis = timeMillis;
        // getYear counts from 1900 and getMonth from 0, hence the adjustments.
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
    }

    public DayDate() {

    }

    public void setTimeMillis(long timeMillis) {
        Date date = new Date(timeMillis);
        this.timeMillis = timeMillis;
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isSameOrAfter(DayDate dayDate) {
        // True when both fall on the same calendar day, even if this timestamp is earlier, or when
        // this timestamp is not earlier than the other one.
        return dayDate.getDay() == day && dayDate.getYear() == year && dayDate.getMonth() == month
                || timeMillis >= dayDate.timeMillis;
    }

    public boolean isSameMonth(DayDate dayDate) {
        return dayDate.getMonth() == month && dayDate.getYear() == year;
    }

    public String formatYearMonth() {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append('-');
        // Pads single-digit months, so 3 becomes "03".
        if (month < 10) {
            sb.append(0).append(month);
        } else {
            sb.append(month);
        }
        return sb.toString();
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public boolean isPreviousDayOf(DayDate dayDate) {
        // Moves the other date back 86,400,000 ms, one day, and tests isSameOrAfter against it, so
        // this date passes if it lies on the previous day or at any later time.
        return isSameOrAfter(new DayDate(dayDate.getTimeMillis() - 1000 * 60 * 60 * 24));
    }

    public boolean isWithinDaysOf(DayDate dayDate, int days) {
        // Builds local midnight of this day through the deprecated constructor, which takes year
        // minus 1900 and a 0-based month, so the day count starts at the start of the day.
        java.sql.Date date = new java.sql.Date(year - 1900, month - 1, day);
        DayDate thisDay = new DayDate(date.getTime());

        // Counts whole days rounded up: the other date at noon two days later gives 2.5, which
        // becomes 3.
        int result = (int) Math.ceil((dayDate.getTimeMillis() - thisDay.getTimeMillis()) * 1.0F / 1000 / 60 / 60 / 24);
        return result > 0 && result <= 7;
    }

    public String formatMonthDay() {
        StringBuilder sb = new StringBuilder();
        if (month < 10) {
            sb.append(0).append(month);
        } else {
            sb.append(month);
        }
        sb.append('-');
        if (day < 10) {
            sb.append(0).append(day);
        } else {
            sb.append(day);
        }
        return sb.toString();
    }
}
