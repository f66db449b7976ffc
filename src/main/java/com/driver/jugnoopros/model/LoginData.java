package com.driver.jugnoopros.model;

import java.util.ArrayList;

/**
 * The data of a login answer. The agent is the first entry of fleet_info. popup is always sent; a
 * popup without a title means no update is offered.
 */
public class LoginData {
    private ArrayList<FleetInfo> fleet_info;
    private Popup popup;

    public ArrayList<FleetInfo> getFleetInfo() {
        return fleet_info;
    }

    public Popup getPopup() {
        return popup;
    }
}
