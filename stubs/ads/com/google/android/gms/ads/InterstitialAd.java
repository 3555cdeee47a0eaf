// Stand-in for the ad service's interstitial: there is no ad server here, so every load ends in
// onAdFailedToLoad(ERROR_CODE_NO_FILL) and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener = new AdListener() {
	};

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls back before returning; the library's load ends asynchronously.
	 */
	public void loadAd(AdRequest request) {
		listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	public void show() {
	}
}
