/*
 * Hosts a CubeSurfaceView in a portrait activity. Setup runs before super.onCreate: it opens a
 * DbAdapter, inflates the layout, adds the surface view built on that same adapter, shows a
 * one-time hint and, when the app is not pro, loads a banner ad. onResume and onPause pass
 * visibility to the view. onDestroy closes the adapter and unregisters the receiver held by the
 * view's smartCubeMainCode. The options menu opens settings or the live wallpaper picker.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SmartCubeActivity extends Activity {
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_SET_WALLPAPER = 2;
	AdView adView;
	MenuItem menuItemSetWallpaper;
	CubeSurfaceView cubeSurfaceView;
	DbAdapter dbadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Asks for a 32-bit RGBA window surface before initComponents sets the content view.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		initComponents();

		// Runs only after initComponents, so the layout and the surface view already exist when
		// the base class's creation work runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the view is told it is visible only between onResume and
		// onPause.
		cubeSurfaceView.onVisibilityChanged(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cubeSurfaceView.onVisibilityChanged(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in initComponents, which the surface view also uses.
		dbadapter.close();
		unregisterReceiver(cubeSurfaceView.smartCubeMainCode.myBroadcastReceiver);
		// adView stays null in pro builds because the ad setup is skipped, hence the check.
		if (adView != null)
			adView.destroy();
	}

	public void initComponents() {
		// Opened before the surface view is built because the view is given this adapter.
		dbadapter = new DbAdapter(this);
		dbadapter.open();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.smartcubeactivity);
		cubeSurfaceView = new CubeSurfaceView(this, dbadapter, false);
		LinearLayout linearLayoutCubeView = (LinearLayout) findViewById(R.id.linearLayoutCubeView);
		linearLayoutCubeView.addView(cubeSurfaceView);
		// Must follow setContentView: the hint is placed in linearLayoutForCrouton from the
		// inflated layout.
		showFirstComeCrouton();
		initComponentsAdsRelated_PLAYSERVICES();

	}

	public void showFirstComeCrouton() {
		SharedPreferences settings = getSharedPreferences(
				Constants.getSHARED_PREFS_NAME(this), Context.MODE_PRIVATE);
		boolean isFirstComeCroutonShowed = settings.getBoolean(
				"isFirstComeCroutonShowed", false);

		// The flag is stored right after the hint is shown, so it appears once per preferences
		// store; commit writes it synchronously.
		if (isFirstComeCroutonShowed == false) {
			Crouton.makeText(this, R.string.crouton_first_time_use_info,
					Style.CONFIRM, R.id.linearLayoutForCrouton).show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstComeCroutonShowed", true);
			editor.commit();
		}
	}

	/*
	 * Events
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The item ids given here are the ones onOptionsItemSelected switches on.
		menuItemSetWallpaper = menu.add(0, MENU_SET_WALLPAPER, 0,
				getString(R.string.menu_set_wallpaper));
		menuItemSetWallpaper.setIcon(R.drawable.ic_menu_set_wallpaper);
		menuItemSetWallpaper.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// settings
		final MenuItem settingsItem = menu.add(0, MENU_SETTINGS, 0,
				getString(R.string.menu_settings));
		settingsItem.setIcon(R.drawable.ic_menu_preferences);
		settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;

		switch (item.getItemId()) {
		case MENU_SETTINGS:
			Intent detailIntent = new Intent(this, SettingsMain.class);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(detailIntent);

			break;
		case MENU_SET_WALLPAPER:

			Intent intent = new Intent();
			// From API 16 the live wallpaper preview opens directly on this package's SmartCube
			// service, e.g. com.ixvadex.smartcubelite.SmartCube; older versions only get the
			// general chooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(getPackageName(), getPackageName()
								+ ".SmartCube"));
			} else {
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			}
			startActivity(intent);

			break;

		default:
			// Any item not added here goes to the base class, which decides the return value.
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;

	}

	public void initComponentsAdsRelated_PLAYSERVICES() {
		// Only non-pro builds look up and load the banner; otherwise adView is left null.
		if (Constants.isPro(this) == false) {
			adView = (AdView) this.findViewById(R.id.addBannerSetAlarm1);
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
			// The listener is attached after loadAd; when an ad arrives it logs the banner and
			// container heights and invalidates the container.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d(Constants.LOG_TAG, "adView.getHeight()="
							+ adView.getHeight());
					LinearLayout linearLayoutForAd = (LinearLayout) findViewById(R.id.LinearLayoutForAd);
					linearLayoutForAd.invalidate();
					Log.d(Constants.LOG_TAG, "linearLayoutForAd.getHeight()="
							+ linearLayoutForAd.getHeight());
				}
			});
		}
	}

}
