package com.driver.jugnoopros.model;

/**
 * A point of the path the agent travelled on a day, with the time it was recorded (milliseconds).
 */
public class PathHistory {
    private double lat;
    private double lng;
    private long tm_stmp;
}
