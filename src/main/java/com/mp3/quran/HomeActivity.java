/*
 * Hosts the channel list fragment in the content area of home_activity_layout, adding it on first
 * creation only.
 */
package com.mp3.quran;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.mp3.quran.fragments.ChannelFragment;

/**
 * Shows the channel list in R.id.content. Its subclass must implement TrackComunicator, which
 * ChannelFragment calls on a tap.
 */
public class HomeActivity extends ActionBarActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_layout);
		// After a configuration change the fragment manager restores the existing fragment, so
		// adding one here again would stack a second list over it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, ChannelFragment.newInstance()).commit();
		}
	}
}
