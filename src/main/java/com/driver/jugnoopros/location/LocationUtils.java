/*
 * Keeps the driver's latest position in two static fields and mirrors it in preferences, storing
 * each coordinate as the raw long bits of its double. init reloads the fields from preferences,
 * saveLocation updates both after rejecting mock fixes, and getLastLocation and getLastLatLng read
 * the stored bits back. A second "good" coordinate pair is saved and read on its own keys. The
 * class also checks provider status and reverse-geocodes a LatLng into address text.
 */
package com.driver.jugnoopros.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Config;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Prefs;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

	/**
	 * In-memory copy of the last accepted fix; it stays 0.0 until init or saveLocation assigns it.
	 */
	public static double LATITUDE = 0D;
	public static double LONGITUDE = 0D;

	
	/**
	 * Returns the cached latitude as text only in foreground location mode; any other mode gives
	 * an empty string.
	 */
	public static String getLATITUDE(Context context){
		if(AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE) {
			return Double.toString(LATITUDE);
		}else{
			return "";
		}
	}

	/**
	 * Longitude counterpart of getLATITUDE, with the same foreground-mode rule.
	 */
	public static String getLONGITUDE(Context context){
		if(AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE) {
			return Double.toString(LONGITUDE);
		}else{
			return "";
		}
	}

	public static void init(Context context){

		// Coordinates are stored as the raw long bits of the doubles
		try {
			// A missing key defaults to 0L, whose bits decode to 0.0, so with nothing saved the
			// fields become 0,0.
			long la = Prefs.with(context).getLong("tookan_latitude", 0l);
			long lo = Prefs.with(context).getLong("tookan_longitude", 0l);
			LATITUDE = Double.longBitsToDouble(la);
			LONGITUDE = Double.longBitsToDouble(lo);
		} catch (Exception e) {
			// On a read failure both keys are removed before init runs again.
			Prefs.with(context).remove("tookan_latitude");
			Prefs.with(context).remove("tookan_longitude");
			init(context);
		}

	}
	
	
	public static void saveLocation(Context mContext, Location location){
		// Only non-null fixes that pass isMockLocation update the fields and the stored bits; a
		// rejected fix leaves the previous values in place.
		if(location != null && !isMockLocation(mContext, location)){
			LATITUDE = location.getLatitude();
			LONGITUDE = location.getLongitude();
			Prefs.with(mContext).save("tookan_latitude", Double.doubleToRawLongBits(LocationUtils.LATITUDE));
			Prefs.with(mContext).save("tookan_longitude", Double.doubleToRawLongBits(LocationUtils.LONGITUDE));
		}
	}
	
	/**
	 * Unlike saveLocation, this skips the mock check, writes separate keys and leaves the static
	 * fields untouched.
	 */
	public static void saveGoodLocation(Context mContext, Location location){
		if(location != null){
			Prefs.with(mContext).save("good_latitude", Double.doubleToRawLongBits(location.getLatitude()));
			Prefs.with(mContext).save("good_longitude", Double.doubleToRawLongBits(location.getLongitude()));
		}
	}
	
	/**
	 * Decodes the "good" keys into a Location; with nothing saved it holds 0,0.
	 */
	public static Location getLastGoodLocation(Context mContext){
		long la = Prefs.with(mContext).getLong("good_latitude", 0l);
		long lo = Prefs.with(mContext).getLong("good_longitude", 0l);
		double latitude = Double.longBitsToDouble(la);
		double longitude = Double.longBitsToDouble(lo);
		Location location = new Location("LAST_LOCATION");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	
	public static boolean isMockLocation(Context mContext, Location location){
		boolean isMock = false;
		// Detection runs only in release builds, so other builds always report false.
		if (Config.isRelease()) {
            try {
				if (Build.VERSION.SDK_INT >= 23) {
					isMock = location.isFromMockProvider();
				} else {
					String isAllowed = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
					// Before API 23 the device setting is checked instead of the fix; any value
					// other than "0" counts as mock, and an exception leaves the result false.
					isMock = !isAllowed.equals("0");
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		return isMock;
	}

	
	
	
    /**
     * Any exception from the location manager is swallowed and reported as disabled.
     */
    private static boolean isProviderEnabled(Context mContext, String provider) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = false;
        try {
        	isEnabled = lm.isProviderEnabled(provider);
		} catch (Exception e) {
		}
        
        return isEnabled;
    }
    
    
    
    public static boolean isGPSEnabled(Context mContext) {
        return isProviderEnabled(mContext, LocationManager.GPS_PROVIDER);
    }
    public static boolean isNetworkEnabled(Context mContext) {
        return isProviderEnabled(mContext, LocationManager.NETWORK_PROVIDER);
    }
	
	/**
	 * Reads the keys saveLocation writes rather than the static fields, so it reflects the last
	 * accepted fix stored in preferences.
	 */
	public static Location getLastLocation(Context mContext){
		long la = Prefs.with(mContext).getLong("tookan_latitude", 0l);
		long lo = Prefs.with(mContext).getLong("tookan_longitude", 0l);
		double latitude = Double.longBitsToDouble(la);
		double longitude = Double.longBitsToDouble(lo);
		Location location = new Location("LAST_LOCATION");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	
	
	public static Location toLocation(double latitude, double longitude){
		Location location = new Location("Location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	
	/**
	 * A null LatLng yields null instead of a Location.
	 */
	public static Location toLocation(LatLng locationLatLng){
		if(locationLatLng == null){
			return null;
		}
		else{
			return toLocation(locationLatLng.latitude, locationLatLng.longitude);
		}
	}
	/**
	 * LatLng counterpart of getLastLocation, read from the same keys.
	 */
	public static LatLng getLastLatLng(Context mContext){
		long la = Prefs.with(mContext).getLong("tookan_latitude", 0l);
		long lo = Prefs.with(mContext).getLong("tookan_longitude", 0l);
		double latitude = Double.longBitsToDouble(la);
		double longitude = Double.longBitsToDouble(lo);
		return new LatLng(latitude, longitude);
	}
	
    public static String getAddressFromLatLng(Context mContext, LatLng locationLatLng) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // Requests at most one result for the point.
            List<Address> addresses = geocoder.getFromLocation(locationLatLng.latitude, locationLatLng.longitude, 1);
            // A null list leaves the empty string; any exception, including one raised on an empty
            // list, is logged and also yields "".
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // Joins every address line, each followed by a newline, so lines "A" and "B" give
                // "A\nB\n".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }
	
}
