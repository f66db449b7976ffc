package com.driver.jugnoopros.model.availability;

import java.io.Serializable;

/**
 * A 15-minute slot: its start "HH:mm" and its status (Constants.AvailableStatus: 0 available,
 * 1 unavailable, 2 busy with a task).
 */
public class Slot implements Serializable {
    private String slot_timming;
    private int available_status;

    public String getSlotTimming() {
        return slot_timming;
    }

    public int getAvailableStatus() {
        return available_status;
    }

    public void setAvailableStatus(int availableStatus) {
        this.available_status = availableStatus;
    }
}
