package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The launcher screen's cube: a SurfaceView that smartCubeMainCode draws on while visible.
 */
public class CubeSurfaceView extends SurfaceView {

	public final SmartCubeMainCode smartCubeMainCode;

	/**
	 * The adapter is the screen's open database and isWallpaper tells the wallpaper from the
	 * launcher screen; the cube itself needs neither yet.
	 */
	public CubeSurfaceView(Context context, DbAdapter dbAdapter,
			boolean isWallpaper) {
		super(context);
		smartCubeMainCode = new SmartCubeMainCode(context, getHolder());
	}

	public void onVisibilityChanged(boolean visible) {
		smartCubeMainCode.onVisibilityChanged(visible);
	}
}
