/*
 * Runs the cube as a live wallpaper. Each engine builds its own SmartCubeMainCode on its surface
 * holder and passes visibility to it, so drawing stops when the engine is hidden, loses its
 * surface or is destroyed.
 */
package com.ixvadex.smartcubelite;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ixvadex.smartcubelibrary.SmartCubeMainCode;

/**
 * The live wallpaper: each engine (the wallpaper and its preview) draws the cube while visible.
 */
public class SmartCube extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	public class CubeEngine extends Engine {

		public SmartCubeMainCode smartCubeMainCode;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			smartCubeMainCode = new SmartCubeMainCode(SmartCube.this, surfaceHolder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			smartCubeMainCode.onVisibilityChanged(visible);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Stops the frame loop here, so no later frame tries to lock a canvas on the surface
			// that is going away.
			smartCubeMainCode.onVisibilityChanged(false);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			smartCubeMainCode.onVisibilityChanged(false);
			// The cube registered its receiver on this service, so the engine unregisters it on
			// the same context.
			unregisterReceiver(smartCubeMainCode.myBroadcastReceiver);
		}
	}
}
