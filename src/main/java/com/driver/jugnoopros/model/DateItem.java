package com.driver.jugnoopros.model;

/**
 * A day of the month calendar (month 0-based, as in Calendar). Equal days are equal items.
 */
public class DateItem {
    private final int year;
    private final int month;
    private final int day;

    public DateItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DateItem && ((DateItem) obj).year == year
                && ((DateItem) obj).month == month && ((DateItem) obj).day == day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
