/*
 * Base activity for the player screen. onCreate turns on the action bar's up arrow, and
 * onCreateOptionsMenu inflates player_menu for the subclass to adjust. loadAd fetches a Google
 * Mobile Ads interstitial, which its listener shows as soon as it arrives.
 */
package com.mp3.quran;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the player: home-as-up, the track menu with every item hidden (the subclass shows the
 * ones that apply in onPrepareOptionsMenu) and an interstitial ad.
 */
public class ActionBarParentActivity extends ActionBarActivity {
	/**
	 * Created anew on each loadAd call and held here so the load listener can reach it to show it.
	 */
	private InterstitialAd interstitialAd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.player_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Requests an interstitial, shown as soon as it loads.
	 */
	public void loadAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
		// The request is asynchronous and only onAdLoaded is overridden, so a failed load shows
		// nothing.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
