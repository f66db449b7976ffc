package com.driver.jugnoopros.model.availability;

/**
 * A cell of the schedule grid: the slot's status and its place in a run of busy slots (0 first,
 * 1 middle, 2 last, 3 alone).
 */
public class AvailabilityCustomData {
    private final int availableStatus;
    private final int layoutType;

    public AvailabilityCustomData(int availableStatus, int layoutType) {
        this.availableStatus = availableStatus;
        this.layoutType = layoutType;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    public int getLayoutType() {
        return layoutType;
    }
}
