package com.driver.jugnoopros.model.availability;

/**
 * A date heading of the schedule grid and whether that day is blocked.
 */
public class DateData {
    private final String date;
    private final boolean isDayBlocked;

    public DateData(String date, boolean isDayBlocked) {
        this.date = date;
        this.isDayBlocked = isDayBlocked;
    }

    public String getDate() {
        return date;
    }

    public boolean isDayBlocked() {
        return isDayBlocked;
    }
}
