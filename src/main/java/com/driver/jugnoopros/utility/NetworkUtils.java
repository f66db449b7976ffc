/*
 * Static helpers that ask ConnectivityManager about the current connection; none keep state, and
 * each uses the context only to look up the service.
 */
package com.driver.jugnoopros.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

public class NetworkUtils {
  
  /**
   * Any failure during the lookup, such as a null service, leaves the result false.
   */
  public static boolean isDeviceOnline(Context context) {
    boolean isOnline = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // Needs an active network that is both available and connected; no active network gives
      // false.
      isOnline = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    } catch (Exception e) {
      Log.v("Utils: Internet Connectivity", e.toString());
    }    
    return isOnline;
  }

  public static boolean isMobileDataEnabled(Context context) {
    boolean enabled = true;
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    try {
      // hidden API, reached through reflection; assume enabled if it fails
      Class<?> conmanClass = Class.forName(connectivityManager.getClass().getName());
      Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
      getMobileDataEnabledMethod.setAccessible(true);
      enabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
    } catch (Exception e) {
      e.printStackTrace();
      enabled = true;
    }
    return enabled;
  }


  /**
   * True only when a Wi-Fi network exists and is connected, so Wi-Fi switched on but not joined to
   * a network gives false.
   */
  public static boolean isWiFiEnabled(Context context) {
  	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  	NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  	return wifiNetwork != null && wifiNetwork.isConnected();
  }

  /**
   * Checks whether the mobile network connection is connected.
   */
  public static boolean isMobileNetworkEnabled(Context context) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Null where the device reports no mobile network type, which gives false.
      NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      return mobNetInfo != null && mobNetInfo.isConnected();
  }
}
