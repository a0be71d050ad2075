/*
 * Stand-in for Google's ads library, which no registry here serves: only the members this app
 * calls. The ads service is not rebuilt; a load just reports loaded.
 */
package com.google.android.gms.ads;

/** Receives the ad's events; every callback does nothing unless overridden. */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
