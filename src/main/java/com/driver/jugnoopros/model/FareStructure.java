/*
 * Builds a fare formula from labelled custom fields and prices a ride from distance and time. The
 * constructor looks up each rate by label once. calculateFare then charges time beyond the free
 * minutes and distance beyond the threshold, adds the fixed fare and scales the sum by the surge
 * factor.
 */
package com.driver.jugnoopros.model;

import com.driver.jugnoopros.utility.Log;

import java.util.ArrayList;

public class FareStructure {

    public double fixedFare;
    public double farePerKm;
    public double farePerMin;
    public double freeMinutes;
    public double thresholdDistance;
    public double surgeFactor;
    private ArrayList<CustomField> listCustomField;

    /**
     * A null list leaves every rate at 0, and with surgeFactor 0 calculateFare always returns 0.
     */
    public FareStructure(ArrayList<CustomField> listCustomField) {
        if (listCustomField != null) {
            this.listCustomField = listCustomField;
            fixedFare = getCustomFieldData("baseFare");
            thresholdDistance = getCustomFieldData("thresholdDistance");
            farePerKm = getCustomFieldData("distanceFare");
            farePerMin = getCustomFieldData("timeFare");
            freeMinutes = getCustomFieldData("thresholdTime");
            surgeFactor = getCustomFieldData("surgeFactor");
        }
    }

    /**
     * Uses the first field whose label matches, ignoring case. A missing label or data that is not
     * a number yields 0.
     */
    private Double getCustomFieldData(String labelName) {
        double data = 0;
        for (CustomField customField : listCustomField) {
            if (customField.getLabel().equalsIgnoreCase(labelName)) {
                try {
                    data = Double.parseDouble(customField.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return data;
    }

    /**
     * Example: fixed 50, 10 per km, 2 per min, 5 free minutes, 3 km threshold, surge 1.5. For 10
     * km and 20 min: time (20-5)*2 = 30, distance (10-3)*10 = 70, basic 150, fare 225.
     */
    public double calculateFare(double totalDistanceInKm, double totalTimeInMin) {
        Log.i("Distance", totalDistanceInKm + "");
        Log.i("totalTimeInMin", "=" + totalTimeInMin);


        double ridetimeFare = totalTimeInMin - freeMinutes;
        // Rides shorter than the free minutes add no time charge rather than a negative one.
        if (ridetimeFare < 0)
            ridetimeFare = 0;
        ridetimeFare = ridetimeFare * farePerMin;


        double rideDistanceFare = 0;
        if (totalDistanceInKm <= thresholdDistance)
            rideDistanceFare = 0;
        else
            rideDistanceFare = (totalDistanceInKm - thresholdDistance) * farePerKm;


        double basicFare = fixedFare + ridetimeFare + rideDistanceFare;

        return surgeFactor * basicFare;
    }

}
