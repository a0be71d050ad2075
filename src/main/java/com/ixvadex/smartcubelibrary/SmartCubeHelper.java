package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Talks to the running cubes (the wallpaper, its preview and the launcher screen's cube) and keeps
 * the cube's face settings.
 */
public class SmartCubeHelper {

	/**
	 * Sends a command such as "resetCube" to every cube of this app; each one's
	 * SmartCubeMainCode.myBroadcastReceiver gets it.
	 */
	public static void sendBroadCastToLiveWallpaperService(Context context,
			String command) {
		Intent intent = new Intent(SmartCubeMainCode.ACTION_CUBE_COMMAND);
		intent.setPackage(context.getPackageName());
		intent.putExtra(SmartCubeMainCode.EXTRA_COMMAND, command);
		context.sendBroadcast(intent);
	}

	/** Saves the widget id a face shows; 0 means the face has no widget. */
	public void setCubeFaceWidget(Context context,
			SharedPreferences sharedPreferences, String key, int appWidgetId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, appWidgetId);
		editor.commit();
	}
}
