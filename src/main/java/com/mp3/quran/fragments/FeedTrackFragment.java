/*
 * Fragment that shows the Track list passed in its arguments under FEED_KEY. A tap starts
 * PlayerActivity with the tapped Track as the TRACKS_KEY extra.
 */
package com.mp3.quran.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mp3.quran.PlayerActivity;
import com.mp3.quran.R;
import com.mp3.quran.confs.constants;
import com.mp3.quran.models.Track;

import java.util.ArrayList;

/**
 * Lists the tracks of a feed (argument FEED_KEY); a tap plays one in PlayerActivity.
 */
public class FeedTrackFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_container_layout, container, false);
		// This one list is both the adapter's data and what the click handler indexes, so a tapped
		// position always names the shown track.
		final ArrayList<Track> tracks = getArguments().getParcelableArrayList(constants.FEED_KEY);
		ListView list = (ListView) view.findViewById(R.id.list);
		// simple_list_item_1 rows show each Track's toString, its title.
		list.setAdapter(new ArrayAdapter<Track>(getActivity(), android.R.layout.simple_list_item_1, tracks));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PlayerActivity.class);
				// Track is Parcelable, so the player receives a copy rebuilt from the parcel, not
				// this object.
				intent.putExtra(constants.TRACKS_KEY, tracks.get(position));
				startActivity(intent);
			}
		});
		return view;
	}
}
