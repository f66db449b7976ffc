/*
 * String constants used as a dialog message key and saved latitude and longitude keys.
 */
package com.driver.jugnoopros.metering;

public class Constants {

    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String LAST_SAVED_LATITUDE = "last_saved_latitude";
    public static final String LAST_SAVED_LONGITUDE = "last_saved_longitude";
}
