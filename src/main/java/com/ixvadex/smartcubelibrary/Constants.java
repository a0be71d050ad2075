package com.ixvadex.smartcubelibrary;

import android.content.Context;

/**
 * Names and edition flags shared by every screen. The edition is read from the app's own strings:
 * app_cube_type ("lite" in the Lite edition) and is_pro_version.
 */
public class Constants {

	public static final String LOG_TAG = "SmartCube";

	/** The one settings file of the app, shared by the screens, the cube and the wallpaper. */
	public static String getSHARED_PREFS_NAME(Context context) {
		return context.getPackageName() + "_preferences";
	}

	public static boolean isPro(Context context) {
		return Boolean.parseBoolean(context.getString(R.string.is_pro_version));
	}

	public static boolean isAppCubeTypeLite(Context context) {
		return "lite".equals(context.getString(R.string.app_cube_type));
	}
}
