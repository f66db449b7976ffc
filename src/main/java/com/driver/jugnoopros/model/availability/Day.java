package com.driver.jugnoopros.model.availability;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One date of the schedule: its start as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", its 96 slots of 15
 * minutes and whether the whole day is marked unavailable (is_day_blocked 1). The last three
 * flags are set by the edit screen to tell the schedule what the server answered.
 */
public class Day implements Serializable {
    private String local_date_time;
    private ArrayList<Slot> slots;
    private int is_day_blocked;
    private boolean availableStatusChanged;
    private boolean view;
    private boolean edit;

    public String getDateTime() {
        return local_date_time;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public boolean getIsDayBlocked() {
        return is_day_blocked == 1;
    }

    public void setIsDayBlocked(int isDayBlocked) {
        this.is_day_blocked = isDayBlocked;
    }

    public boolean isAvailableStatusChanged() {
        return availableStatusChanged;
    }

    public void setAvailableStatusChanged(boolean availableStatusChanged) {
        this.availableStatusChanged = availableStatusChanged;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
