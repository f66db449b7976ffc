package com.driver.jugnoopros.model.availability;

import java.util.List;

/**
 * The agent's schedule from today on (get_week_availablilty): one Day per date, and whether the
 * agent may edit it (fleet_calendar__edit_status 1).
 */
public class AvailabilityData {
    private List<Day> days;
    private int fleet_calendar__edit_status;

    public List<Day> getDays() {
        return days;
    }

    public boolean isEdit() {
        return fleet_calendar__edit_status == 1;
    }

    public void setEditStatus(int editStatus) {
        this.fleet_calendar__edit_status = editStatus;
    }
}
