// Stand-in for the ad service's listener (there is no ad server here): only the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * The library's listener also has onAdClosed.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
