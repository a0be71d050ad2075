package com.ixvadex.smartcubelibrary;

import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the settings screens: the ad banner of editions that are not Pro, and whether the
 * screen is in the foreground.
 */
public class IxvadexPreferenceActivity extends PreferenceActivity {

	AdView adView;

	private boolean applicationVisible;

	@Override
	protected void onResume() {
		super.onResume();
		applicationVisible = true;
	}

	@Override
	protected void onPause() {
		applicationVisible = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/** True while the screen is resumed. */
	public boolean isApplicationVisible() {
		return applicationVisible;
	}

	/** The banner is looked up and loaded only when the edition is not Pro. */
	public void initComponentsAdsRelated_PLAYSERVICES() {
		if (!Constants.isPro(this)) {
			adView = (AdView) findViewById(R.id.addBannerSetAlarm1);
			adView.loadAd(new AdRequest.Builder().build());
		}
	}
}
