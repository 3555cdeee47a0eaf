/*
 * Shows the tracks being downloaded, each row with a progress bar that AudioDownloaderService
 * broadcasts keep up to date. onCreate registers a receiver for the service's broadcast action,
 * and onResume starts the service with a TRACKS_KEY extra. A broadcast that carries TRACKS_KEY
 * replaces the whole track list and its adapter. A broadcast that carries a download path and a
 * percent is matched to a row by a linear search over that list, and the row's progress bar is
 * set. The receiver stays registered from onCreate until onDestroy, so broadcasts are handled even
 * while the screen is paused.
 */
package com.mp3.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mp3.quran.adapter.DownloadProgressAdapter;
import com.mp3.quran.confs.constants;
import com.mp3.quran.models.Track;
import com.mp3.quran.services.AudioDownloaderService;

import java.util.ArrayList;

public class DownloadProgressActivity extends ActionBarActivity {
	DownloadProgressAdapter adapter;
	Track track;
	ListView list;
	/**
	 * Starts empty, so every progress broadcast maps to -1 and is dropped until the first
	 * broadcast carrying TRACKS_KEY fills the list.
	 */
	ArrayList<Track> tracks = new ArrayList<Track>();
	Receiver receiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_container_layout);
		list = (ListView) findViewById(R.id.list);
		
		// Action bar interation
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter(
				AudioDownloaderService.BROADCAST_ACTION);
		this.registerReceiver(receiver, intentFilter);
		getSupportActionBar().setTitle(getResources().getString(R.string.download_in_progress));
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equalsIgnoreCase(
					AudioDownloaderService.BROADCAST_ACTION)) {
				int curent_index = -1;
				
				Bundle bundle = intent.getExtras();
				
				// Both extras are required; the percent is used directly as the bar's progress
				// value.
				if (bundle.containsKey(AudioDownloaderService.DOWNLOAD_PATH) && bundle.containsKey(AudioDownloaderService.PERCENT_KEY)) {
					String downloadPath = bundle.getString(AudioDownloaderService.DOWNLOAD_PATH);
					curent_index = getIndexByDownloadPath(downloadPath);
					// Children are the visible rows only, counted from the first visible position. A
					// path not found in tracks, or a row scrolled out of sight, gives no child, so
					// such a broadcast is ignored.
					if(list.getChildAt(curent_index - list.getFirstVisiblePosition()) != null)
					{
						ProgressBar downloadPrg = (ProgressBar) list.getChildAt(curent_index - list.getFirstVisiblePosition()).findViewById(R.id.download_prg);
						int downloadPercent = bundle.getInt(AudioDownloaderService.PERCENT_KEY);
						downloadPrg.setProgress(downloadPercent);
					}
				}
				
				if(intent.hasExtra(AudioDownloaderService.DOWNLOAD_STATE))
				{
					intent.getExtras().getInt(AudioDownloaderService.DOWNLOAD_STATE);
				}

				// The new adapter rebuilds every row, and the indices of later progress updates
				// refer to this new list.
				if (intent.hasExtra(constants.TRACKS_KEY)) {
					tracks = intent
							.getExtras()
							.getParcelableArrayList(
									constants.TRACKS_KEY);
					adapter = new DownloadProgressAdapter(DownloadProgressActivity.this,R.layout.download_track_item_layout, tracks);
					list.setAdapter(adapter);
				}

			}
		}
	}

	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, AudioDownloaderService.class);
		// Sent on each resume rather than once, so every return to this screen contacts the
		// service again.
		intent.putExtra(constants.TRACKS_KEY, "ok");
		Log.i("SEND", "SEND");
		this.startService(intent);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	/**
	 * Exact match on download path, and the first match wins if paths repeat; for example, a path
	 * equal to the third track's gives 2, and an unknown path gives -1.
	 */
	private int getIndexByDownloadPath(String path) {

		for (int i = 0; i < tracks.size(); i++) {
			if (path.equals(tracks.get(i).getDownloadPath())) {
				return i;
			}
		}

		return -1;

	}
}
