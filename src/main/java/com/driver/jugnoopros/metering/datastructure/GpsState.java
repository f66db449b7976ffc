package com.driver.jugnoopros.metering.datastructure;

/**
 * The GPS state the meter keeps under the "gps_state" preference, saved as its ordinal. A stopped
 * meter leaves ZERO_TWO.
 */
public enum GpsState {
    ZERO_TWO;

    public int getOrdinal() {
        return ordinal();
    }
}
