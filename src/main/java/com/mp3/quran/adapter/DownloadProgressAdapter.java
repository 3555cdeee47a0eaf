/*
 * Adapter for the download progress screen. getView inflates or reuses a row and sets the track
 * title. It wires the cancel button to send the row's track and position back to
 * AudioDownloaderService as a stop request.
 */
package com.mp3.quran.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mp3.quran.R;
import com.mp3.quran.confs.constants;
import com.mp3.quran.models.Track;
import com.mp3.quran.services.AudioDownloaderService;

import java.util.ArrayList;

/**
 * Rows of the downloads under way: title, progress bar and a cancel button that asks the
 * downloader to stop the row's track.
 */
public class DownloadProgressAdapter extends ArrayAdapter<Track> {
	/**
	 * Kept because getView inflates rows itself instead of using ArrayAdapter's default view.
	 */
	private int layout;

	public DownloadProgressAdapter(Context context, int layout, ArrayList<Track> tracks) {
		super(context, layout, tracks);
		this.layout = layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		((TextView) view.findViewById(R.id.title)).setText(getItem(position).getTitle());
		// Set on every call, not only on inflation, because a recycled row may have belonged to
		// another position; the click reads this call's position and item.
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AudioDownloaderService.class);
				intent.putExtra(constants.TRACKS_KEY, getItem(position));
				// The row's list position is sent as the stop id, alongside the track itself.
				intent.putExtra(AudioDownloaderService.STOP_ID_KEY, position);
				getContext().startService(intent);
			}
		});
		return view;
	}
}
