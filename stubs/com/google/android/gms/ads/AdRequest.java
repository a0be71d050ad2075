/*
 * Stand-in for Google's ads library, which no registry here serves: only the members this app
 * calls. The ads service is not rebuilt; a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
