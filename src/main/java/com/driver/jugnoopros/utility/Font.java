/*
 * Loads the app's typefaces from assets on first use and caches each in a static field, so later
 * requests reuse the same Typeface for the rest of the process. The int constants pick a font in
 * getFont, and the bind overloads apply the chosen one to any number of views.
 */
package com.driver.jugnoopros.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Font {
  public static final int REGULAR = 0;
  public static final int BOLD = 1;
  public static final int MEDIUM = 2;
  public static final int LIGHT = 3;
  public static final int BRADHITC = 4;
  public static final int ULTRA_LIGHT = 5;
  public static final int SEMI_BOLD = 6;

  // Null until first requested; the context passed then is used only to reach the assets, and
  // later calls ignore their context.
  private static Typeface regular;
  private static Typeface bold;
  private static Typeface medium;
  private static Typeface light;
  private static Typeface bradhitc;
  private static Typeface ultraLight;
  private static Typeface semiBold;

// Any value not listed, including REGULAR or an unknown number such as 9, falls to the regular
// font.
private static Typeface getFont(Context context, int font) {
	Typeface typeface;
	switch (font) {
		case BOLD:
			typeface = getBold(context);
			break;
		case MEDIUM:
			typeface = getMedium(context);
			break;
		case LIGHT:
			typeface = getLight(context);
			break;
		case BRADHITC:
			typeface = getBradhitc(context);
			break;
		case ULTRA_LIGHT:
			typeface = getUltraLight(context);
			break;
		case SEMI_BOLD:
			typeface = getSemiBold(context);
			break;

		default:
			typeface = getRegular(context);
			break;
	}
	return typeface;
}

// Private, unlike the other getters, so semi-bold is reachable only through getFont and bind.
private static Typeface getSemiBold(Context context) {
	if (semiBold == null) {
		semiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.otf");
	}
	return semiBold;
}

// Private as well; ultra-light is likewise loaded once and then reused.
private static Typeface getUltraLight(Context context) {
	if (ultraLight == null) {
		ultraLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-UltraLight.otf");
	}
	return ultraLight;
}

  // Java picks the most specific overload for the views' type, so EditText arguments land here
  // rather than in the TextView version; the font is loaded even when no views are passed.
  public static void bind(Context context, int fontType, EditText... views) {
    Typeface typeface = getFont(context, fontType);

    for (EditText view : views) {
      view.setTypeface(typeface);
    }
  }

  public static void bind(Context context, int fontType, TextView... views) {
    Typeface typeface = getFont(context, fontType);

    for (TextView view : views) {
      view.setTypeface(typeface);
    }
  }

  public static void bind(Context context, int fontType, Button... views) {
    Typeface typeface = getFont(context, fontType);

    for (Button view : views) {
      view.setTypeface(typeface);
    }
  }

  public static Typeface getBold(Context context) {
    if (bold == null) {
      bold = Typeface.createFromAsset(context.getAssets(),
          "fonts/Montserrat-Bold.otf");
    }
    return bold;
  }

  public static Typeface getLight(Context context) {
    if (light == null) {
      light = Typeface.createFromAsset(context.getAssets(),
          "fonts/Montserrat-Light.otf");
    }
    return light;
  }

  public static Typeface getMedium(Context context) {
    if (medium == null) {
      medium = Typeface.createFromAsset(context.getAssets(),
          "fonts/Montserrat-Medium.otf");
    }
    return medium;
  }

  public static Typeface getRegular(Context context) {
    if (regular == null) {
      regular = Typeface.createFromAsset(context.getAssets(),
          "fonts/Montserrat-Regular.otf");
    }
    return regular;
  }

  public static Typeface getBradhitc(Context context) {
    if (bradhitc == null) {
      bradhitc = Typeface.createFromAsset(context.getAssets(),
          "fonts/BRADHITC.ttf");
    }
    return bradhitc;
  }
}
