/*
 * Stand-in for Google's ads library, which no registry here serves: only the members this app
 * calls. The ads service is not rebuilt: the banner shows nothing, and a load reports loaded to
 * the listener later on the main thread, as the real one does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	static final long LOAD_DELAY_MILLIS = 500;

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		reportLoaded(new Runnable() {
			public void run() {
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	/** A load still pending then reports to no listener. */
	public void destroy() {
		adListener = null;
	}

	static void reportLoaded(Runnable report) {
		new Handler(Looper.getMainLooper()).postDelayed(report, LOAD_DELAY_MILLIS);
	}
}
