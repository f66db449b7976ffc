/*
 * Inflates the splash layout and sets the current festival theme's logo and overlay images as view
 * backgrounds. The splash text is made visible and given the ultra-light font only when the build
 * is not white-label. Otherwise the text keeps whatever visibility the layout gives it.
 * getInstance returns one cached instance, which setInstance can replace.
 */
package com.driver.jugnoopros.fragment.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Config;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.structure.BaseFragmentX;
import com.driver.jugnoopros.utility.Font;

public class SplashFragment extends BaseFragmentX{

	private static SplashFragment splashFragment;

	public static Fragment getInstance() {
		if (splashFragment == null) {
			splashFragment = new SplashFragment();
		}
		return splashFragment;
	}

	public static void setInstance(Fragment instance) {
		splashFragment = (SplashFragment)instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_splash, container, false);
		// The theme is read each time the view is created, so a different theme shows up the next
		// time this layout is inflated.
		Constants.FestivalTheme theme = Constants.FestivalTheme.getTheme();

		ImageView imgSplashLogo = (ImageView) parentView.findViewById(R.id.imgSplashLogo);
		imgSplashLogo.setBackgroundResource(theme.splash_logo);

		ImageView imgOverlay = (ImageView)parentView.findViewById(R.id.imgOverlay);

		if(!Config.isWhiteLabel) {
			TextView tvSplashText = (TextView) parentView.findViewById(R.id.tvSplashText);
			tvSplashText.setVisibility(View.VISIBLE);
			Font.bind(getContext(), Font.ULTRA_LIGHT, tvSplashText);
		}

		imgOverlay.setBackgroundResource(theme.overlay);
		return parentView;
	}
}
