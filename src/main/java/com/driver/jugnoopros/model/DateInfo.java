package com.driver.jugnoopros.model;

/**
 * A cell of the month calendar: its day, that day's task counts (null until loaded) and whether it
 * only pads the grid with a day of another month.
 */
public class DateInfo {
    private final DateItem dateItem;
    private final DateTasks dateTasks;
    private final boolean extra;

    public DateInfo(DateItem dateItem, DateTasks dateTasks, boolean extra) {
        this.dateItem = dateItem;
        this.dateTasks = dateTasks;
        this.extra = extra;
    }

    public DateItem getDateItem() {
        return dateItem;
    }

    public DateTasks getDateTasks() {
        return dateTasks;
    }

    public boolean isExtra() {
        return extra;
    }
}
