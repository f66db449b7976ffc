package com.driver.jugnoopros.appdata;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * @Description All the methods required to manipulate the UI (such as color, resources)
 *              should be called from here.
 */
public class UIManager {
	
	/**
	 * This is read once when the class loads.
	 */
	public static final int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void stretchToFullScreen(Activity activity) {
		// This guard keeps the call off pre-Jelly Bean devices. @TargetApi only affects lint and
		// adds no check.
		if (DEVICE_API_LEVEL >= Build.VERSION_CODES.JELLY_BEAN) {
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}
	
	
	
	public static boolean isNewApi(){
		return (DEVICE_API_LEVEL >= Build.VERSION_CODES.LOLLIPOP);
	}	
	
	
}
