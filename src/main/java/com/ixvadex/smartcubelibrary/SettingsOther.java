/*
 * Builds the secondary settings screen: about, rate, help, other apps and feedback entries, loaded
 * from XML into the same named preferences file. Most entries either open a numbered managed
 * dialog that onCreateDialog builds, or hand off to the common library. For non-pro editions a
 * buy-pro button appears, which also opens a managed dialog. Its share menu item and listener
 * lifecycle match the main settings screen.
 */
package com.ixvadex.smartcubelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

public class SettingsOther extends IxvadexPreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Item id of the share entry; onOptionsItemSelected matches on it.
	 */
	private static final int MENU_SHARE = 2;

	Menu menu;

	// Object used to update preferences area and textviews coresponding to
	// preferences
	// ////////////////////////////////////////////
	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		this.menu = menu;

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

	/**
	 * Handling options menu click action
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean eventHandled = true;

		switch (item.getItemId()) {

		case MENU_SHARE:
			View view = findViewById(R.id.linearLayoutInvisView);
			CommonLibrary commonLibrary = new CommonLibrary();
			commonLibrary.share(SettingsOther.this, view);

			break;

		default:
			eventHandled = super.onOptionsItemSelected(item);
		}
		return eventHandled;
	}

	// Called by the os when the activity is first loaded
	// ////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.settingsactivity_other);

		int intentFaceNo = -1;
		Intent queryIntent = getIntent();

		if (queryIntent != null)
			queryIntent.getExtras();

		// The button lives in settingsactivity_other, so this lookup only works after
		// setContentView has run.
		if (!Constants.isPro(this)) {

			ImageButton imageButtonBuyPro = (ImageButton) findViewById(R.id.ImageButtonBuyPro);
			imageButtonBuyPro.setVisibility(View.VISIBLE);

			imageButtonBuyPro.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// Dialog 48 is built once by onCreateDialog and reused on later calls.
					showDialog(48);

				}
			});
		}

		// Set the correct filename for saving preferences
		// ////////////////////////////////////////////////////
		getPreferenceManager().setSharedPreferencesName(
				Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		// Load the preferences xml to be filled when interface is created on
		// startup
		addPreferencesFromResource(R.xml.preferences_other);

		// The file name is set before the XML is loaded so values go to that file; this listener
		// registration is undone in onDestroy.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// //////////////////////////////////////////////////////////////////////

		PreferenceScreen screenPrefAbout = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_about");

		screenPrefAbout
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Returning true consumes the click, so the framework does no further
						// handling of it.
						showDialog(41);
						return true;
					}
				});

		PreferenceScreen screenPrefRate = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_rate");

		screenPrefRate
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						CommonLibrary commonLibrary = new CommonLibrary();

						// The lite check comes first, so a lite app rates its lite listing even if
						// the pro check would also pass; otherwise pro, else the plain edition.
						if (Constants.isAppCubeTypeLite(SettingsOther.this))
							commonLibrary
									.showAndroidMarket(
											SettingsOther.this,
											commonLibrary
													.getMarketUrlPlayMarket(CommonLibrary.EDITION_LITE));
						else if (Constants.isPro(SettingsOther.this))
							commonLibrary
							.showAndroidMarket(
									SettingsOther.this,
									commonLibrary
											.getMarketUrlPlayMarket(CommonLibrary.EDITION_PRO));
						else
							commonLibrary
									.showAndroidMarket(
											SettingsOther.this,
											commonLibrary
													.getMarketUrlPlayMarket(CommonLibrary.EDITION_PLAIN));
						

						return true;
					}
				});

		// The help entry gets a click listener only in non-lite builds.
		if (!Constants.isAppCubeTypeLite(this)) {

			PreferenceScreen screenPrefHelp = (PreferenceScreen) getPreferenceScreen()
					.findPreference("key_preference_select_help");

			screenPrefHelp
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							showDialog(42);
							return true;
						}
					});
		}

		PreferenceScreen screenPrefOtherApp = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_otherapplications");

		screenPrefOtherApp
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						CommonLibrary commonLibrary = new CommonLibrary();
						// The common library call handles the other-apps action itself; its return
						// value is not used here.
						commonLibrary.getDIALOG_OTHERAPP(SettingsOther.this);

						return true;
					}
				});

		PreferenceScreen screenPrefSuggest = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_bugreport");

		screenPrefSuggest
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						CommonLibrary commonLibrary = new CommonLibrary();
						// Feedback is handed off entirely to the common library.
						commonLibrary.feedBackCommand(SettingsOther.this);

						return true;
					}
				});

		if (intentFaceNo >= 0) {

			PreferenceScreen screenPrefSelectedFaceSetup = (PreferenceScreen) getPreferenceScreen()
					.findPreference(
							"key_preference_select_face" + (intentFaceNo + 1));

			setPreferenceScreen(screenPrefSelectedFaceSetup);
		}

		// Inherited from the base activity and called after the preferences are in place.
		initComponentsAdsRelated_PLAYSERVICES();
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
		// The listener is unregistered before super.onDestroy, pairing with the registration in
		// onCreate.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.println("onCreateDialog= " + id);

		LayoutInflater factory = LayoutInflater.from(this);
		Dialog dialog = null;

		CommonLibrary commonLibrary = new CommonLibrary();

		// Ids: 41 about, 42 help, 45 wait, 48 buy-pro. Any other id returns null.
		switch (id) {

		case 45:
			dialog = commonLibrary.getDIALOG_KEY_WAIT(this);
			break;

		case 48:
			dialog = commonLibrary
					.getDIALOG_BUYPRO(this, CommonLibrary.EDITION_PRO);
			break;

		case 41:
			dialog = commonLibrary.getDIALOG_INFO(this);
			break;

		case 42:
			// The help view is inflated with no parent, since the AlertDialog hosts it.
			View textEntryHelp = factory.inflate(R.layout.help, null);
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help)

					.setView(textEntryHelp)
					.setTitle(getString(R.string.menu_help))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								// The Ok listener is empty; an AlertDialog button closes the
								// dialog by itself.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		}
		return dialog;
	}

}
