/*
 * Builds the main settings screen of the cube app from an XML preference hierarchy that is stored
 * in a named shared-preferences file. It wires its entries to other activities, to cube save and
 * reset actions, and to a share menu item. On creation it may open the sub-screen of one cube
 * face, loads a full-screen ad that is shown only on every other load, and starts a background
 * task. That task zips any plain folders found under the external storage cubes directory and
 * shows a wait dialog while it runs.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

import java.io.File;

public class SettingsMain extends IxvadexPreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Item id of the share entry; onOptionsItemSelected matches on it.
	 */
	private static final int MENU_SHARE = 2;

	public final static String tempBitmapName = "rotatetemp.jpg";

	Menu menu;

	// Object used to update preferences area and textviews coresponding to
	// preferences
	// ////////////////////////////////////////////
	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

	// Image uri for selected images
	// ///////////////////////////////////////////////
	Uri currImageURI;

	public int faceIdforBackgroundThemeTask;

	public Intent intentDataforBackgroundThemeTask;

	/**
	 * Created and loaded in initInterstitialAd; displayInterstitial shows it only once the ad
	 * reports it is loaded.
	 */
	private InterstitialAd interstitial;

	/**
	 * Filled lazily by getSharedPreferences() and then reused, so every read and write of the ad
	 * flag goes to the same named file.
	 */
	private SharedPreferences sharedPreferences;

	int REQUEST_CODE_GetImageFromGallery_CROP = 100;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		this.menu = menu;

		// The share entry is added after super so items added by the base class come first; it
		// shows in the action bar when there is room.
		MenuItem shareItem = menu.add(0, MENU_SHARE, Menu.NONE,
				getString(R.string.menu_settings_face));
		shareItem.setIcon(R.drawable.ic_menu_share);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/*
	 * Handling options menu click action
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean eventHandled = true;

		switch (item.getItemId()) {

		// Shares the view found by linearLayoutInvisView through the common library; the event
		// counts as handled.
		case MENU_SHARE:
			View view = findViewById(R.id.linearLayoutInvisView);
			CommonLibrary commonLibrary = new CommonLibrary();
			commonLibrary.share(SettingsMain.this, view);

			break;

		default:
			// Any other item id is passed to the base class, whose result is returned.
			eventHandled = super.onOptionsItemSelected(item);
		}
		return eventHandled;
	}

	// Called by the os when the activity is first loaded
	// ////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.settingsactivity_main);

		// unwrap intent which may contain face number which is been selected by
		// user
		// ////////////////////////////////////////////////////
		int intentFaceNo = -1;
		// An optional "faceno" extra selects a cube face to open directly; it stays -1 when the
		// intent or its extras are missing.
		Intent queryIntent = getIntent();

		Bundle extras = null;
		if (queryIntent != null)
			extras = queryIntent.getExtras();

		if (extras != null)
			intentFaceNo = extras.getInt("faceno", -1);

		// Set the correct filename for saving preferences
		// ////////////////////////////////////////////////////
		getPreferenceManager().setSharedPreferencesName(
				Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		// Load the preferences xml to be filled when interface is created on
		// startup
		addPreferencesFromResource(R.xml.preferences_main);
		// The file name is set before the XML is loaded so preference values are read from and
		// written to that file; this listener registration is undone in onDestroy.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// //////////////////////////////////////////////////////////////////////

		if (!Constants.isAppCubeTypeLite(this)) {
			// Cube edit, load, save and reset entries are wired only when the app is not the lite
			// type.
			manageCubeSettings();

			initFreeAndProSettings();
		}

		PreferenceScreen preferenceScreenOther = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_other");

		// Click listener for Other preference
		// ///////////////////////////////////////////
		preferenceScreenOther
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(
								getApplicationContext(), SettingsOther.class);
						startActivity(intent);
						// Returning false leaves the click unconsumed, so the framework's own
						// preference click handling still runs after the activity starts.
						return false;
					}
				});

		PreferenceScreen preferenceScreenThemeScreen = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_theme_screen");

		// Click listener for Theme preference
		// ///////////////////////////////////////////
		preferenceScreenThemeScreen
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(
								getApplicationContext(), GalleryGridPredefinedCubes.class);
						startActivity(intent);
						return false;
					}
				});
		
		// Face numbers are 0-based while keys are 1-based: faceno 0 opens
		// "key_preference_select_face1". This runs after the XML is loaded, because findPreference
		// needs the hierarchy in place.
		if (intentFaceNo >= 0) {

			PreferenceScreen screenPrefSelectedFaceSetup = (PreferenceScreen) getPreferenceScreen()
					.findPreference("key_preference_select_face"
							+ (intentFaceNo + 1));

			setPreferenceScreen(screenPrefSelectedFaceSetup);
		}

		// The ad listener decides on each load whether to show the ad.
		initInterstitialAd();

		initComponentsAdsRelated_PLAYSERVICES();
		
		// The folder listing is checked here, on the main thread, before the task starts, so
		// zipping runs only when unzipped cube folders exist; any failure is printed and ignored.
		try {
			File sdCard = Environment.getExternalStorageDirectory();

			File[] folders = HelperFile
					.listFoldersOnGivenFolder(sdCard.getAbsolutePath() + "/"
							+ "smartcube" + "/" + "cubes" + "/");

			if (folders != null && folders.length > 0)
				new ZipAsyncTask().execute(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Look for unzipped cube folders in the sdcubes directory, zip them and
	 * delete the original folders
	 */
	private void zipThemesIfNecessary() {

		// Runs on the task's background thread. It relies on the caller having seen a non-null,
		// non-empty folder list, since the loop reads folders.length directly.
		File sdCard = Environment.getExternalStorageDirectory();

		// Collect all folders in the sdcubes folder
		File[] folders = HelperFile.listFoldersOnGivenFolder(sdCard
				.getAbsolutePath() + "/" + "smartcube" + "/" + "cubes" + "/");

		// The zips go into the same cubes directory that is scanned; only folders are listed, so
		// the new zip files are not picked up again.
		String folderSdCubes = "/smartcube/cubes";

		File folderCubeSaveDirectory = new File(sdCard.getAbsolutePath()
				+ folderSdCubes);

		// For each folder in themes directory
		for (int i = 0; i < folders.length; i++) {

			// create a file representing the current folder
			File currentFolder = folders[i];

			// The zip is named after the last path part, so a folder ".../smartcube/cubes/Retro"
			// becomes ".../smartcube/cubes/Retro.zip". The folder is deleted only after the zip
			// call returns.
			String cubeName = HelperFile.getLastPathComponent(currentFolder
					.getAbsolutePath());

			// Zip file is named after the cube folder
			HelperFile.zipFileAtPath(
					currentFolder.getPath(),
					folderCubeSaveDirectory.getPath() + "/" + cubeName + ".zip");

			// delete folder after saving it as zip
			HelperFile.deleteFolderAndFiles(currentFolder);

		}

	}

	/**
	 * Initialize cube edit, load cubes and save cube preferences
	 */
	private void manageCubeSettings() {

		// Each entry is looked up by the key it has in preferences_main, and each click starts the
		// matching activity.
		PreferenceScreen preferenceScreenCubeEdit = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_cube_edit");

		// Click listener for Cube Edit preference
		// ///////////////////////////////////////////
		preferenceScreenCubeEdit
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(
								getApplicationContext(), SettingsCubeEdit.class);
						startActivity(intent);
						return false;
					}
				});

		PreferenceScreen preferenceScreenMyCubes = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_my_cubes");

		// Set title and summary of the button
		Boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		// When external storage is not mounted, the entry is disabled and its summary explains
		// why; otherwise the title and summary are set in code.
		if (isSDPresent) {
			preferenceScreenMyCubes.setTitle("Load Cubes");
			preferenceScreenMyCubes.setSummary("View and load cubes");
		} else {
			preferenceScreenMyCubes.setEnabled(false);
			preferenceScreenMyCubes
					.setSummary("View and load cubes from SD card (No sd found)");
		}
		// Click listener for My Cubes preference
		// ///////////////////////////////////////////
		preferenceScreenMyCubes
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(
								getApplicationContext(), GalleryGrid.class);
						startActivity(intent);
						return false;
					}
				});

		PreferenceScreen preferenceScreenSaveCube = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_save_cube");

		// Set title and summary of the button
		isSDPresent = android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			preferenceScreenSaveCube.setTitle("Save Cube");
			preferenceScreenSaveCube
					.setSummary("Save cube faces, backgrounds and settings");
		} else {
			preferenceScreenSaveCube.setEnabled(false);
			preferenceScreenSaveCube
					.setSummary("Save cube faces, backgrounds and settings to SD card (No sd found)");
		}

		// Click listener for Save Cube preference
		// ///////////////////////////////////////////
		preferenceScreenSaveCube
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						// Storage state is checked again at click time because it can change after
						// the screen was built.
						Boolean isSDPresent = android.os.Environment
								.getExternalStorageState()
								.equals(android.os.Environment.MEDIA_MOUNTED);
						if (isSDPresent) {
							SaveLoadCube saveLoadCube = new SaveLoadCube(
									SettingsMain.this);

							// Writes the current faces, backgrounds and settings through
							// SaveLoadCube; the toast follows once saveCube returns.
							saveLoadCube.saveCube();

							Toast.makeText(SettingsMain.this, "Cube Saved..",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SettingsMain.this,
									"No External Storage available",
									Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				});

	}

	public void initLiteSettings() {

	}

	public void initFreeAndProSettings() {

		PreferenceScreen preferenceScreenResetCube = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_reset_cube");

		// Click listener for Reset Cube preference
		// ///////////////////////////////////////////
		preferenceScreenResetCube
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The reset is not done here; a broadcast tagged "resetCube" is sent to
						// the live wallpaper service.
						SmartCubeHelper.sendBroadCastToLiveWallpaperService(
						SettingsMain.this, "resetCube");
						return false;
					}
				});
	}

	/**
	 * Shows the wait dialog (id 45) on the main thread, zips the folders in the background, then
	 * dismisses the dialog.
	 */
	private class ZipAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			showDialog(45);

		}

		@Override
		protected String doInBackground(Integer... dummyInt) {

			zipThemesIfNecessary();

			return "";

		}

		@Override
		protected void onPostExecute(String result) {

			try {

				// Any exception from dismissing is swallowed, for example when the dialog no
				// longer exists by the time the task ends.
				dismissDialog(45);
			} catch (Exception e) {

			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * On destroy. Unregister shared preferences listener
	 */
	@Override
	protected void onDestroy() {
		// Unregister the listener whenever a key changes
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		// The listener is unregistered before super.onDestroy so it is removed while the
		// preference manager is still usable.
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		System.out.println("onCreateDialog= " + id);

		Dialog dialog = null;

		CommonLibrary commonLibrary = new CommonLibrary();

		// Managed dialog ids: 45 is the wait dialog used by ZipAsyncTask and 48 is the buy-pro
		// dialog. Any other id returns null.
		switch (id) {

		case 45:
			dialog = commonLibrary.getDIALOG_KEY_WAIT(this);
			break;

		case 48:
			dialog = commonLibrary
					.getDIALOG_BUYPRO(this, CommonLibrary.EDITION_PRO);
			break;
		}
		return dialog;

	}

	public void setInterstitialShowedLastTime(Context context,
			SharedPreferences sharedPreferences,
			boolean isInterstitialShowedLastTime) {

		Log.d(Constants.LOG_TAG, "   setInterstitialShowedLastTime");

		// Save flag into shared preferences
		android.content.SharedPreferences.Editor editor = sharedPreferences
				.edit();
		// commit() writes the flag synchronously before returning.
		editor.putBoolean("isInterstitialShowedLastTime",
				isInterstitialShowedLastTime);
		editor.commit();
	}

	public boolean isInterstitialShowedLastTime(Context context,
			SharedPreferences sharedPreferences) {

		Log.d(Constants.LOG_TAG, "   isInterstitialShowedLastTime");

		// The flag defaults to false, so the first ad ever loaded is shown.
		boolean isInterstitialShowedLastTime = sharedPreferences.getBoolean(
				"isInterstitialShowedLastTime", false);

		return isInterstitialShowedLastTime;
	}

	public SharedPreferences getSharedPreferences() {
		// Opens the same named file that the preference manager uses, in private mode, and caches
		// it in the field.
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences(
					Constants.getSHARED_PREFS_NAME(SettingsMain.this),
					Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	public void initInterstitialAd() {

		// Create the interstitial.
		interstitial = new InterstitialAd(SettingsMain.this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_on_settings));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// The stored flag makes ads alternate: if the last load was shown, this load is skipped
		// and the flag reset to false; otherwise displayInterstitial shows the ad and sets it to
		// true.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				try {

					boolean isInterstitialShowedLastTime = isInterstitialShowedLastTime(
							SettingsMain.this, getSharedPreferences());
					if (isInterstitialShowedLastTime) {
						// Skip this time, show it on the next load
						setInterstitialShowedLastTime(
								SettingsMain.this, getSharedPreferences(),
								false);
					} else {
						// Show interstitial
						displayInterstitial();

					}

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		});

	}

	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {

		// The else belongs to the inner if. When the app is not visible nothing happens; when it
		// is visible but the ad is not loaded, the activity finishes.
		if (isApplicationVisible())
			if (interstitial != null && interstitial.isLoaded()) {

				// The flag is set after show() so the next load is skipped.
				interstitial.show();

				// Remember that the interstitial has been shown
				setInterstitialShowedLastTime(
						SettingsMain.this, getSharedPreferences(), true);

				Log.v(Constants.LOG_TAG, "Interstitial isReady");
			} else {

				finish();

			}
	}

}
