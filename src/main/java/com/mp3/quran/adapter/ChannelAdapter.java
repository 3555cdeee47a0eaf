/*
 * ArrayAdapter whose rows show each Channel's toString, its title, in the given TextView layout;
 * it adds nothing beyond fixing the item type.
 */
package com.mp3.quran.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mp3.quran.models.Channel;

import java.util.ArrayList;

/**
 * Rows of channel titles; layout is a TextView.
 */
public class ChannelAdapter extends ArrayAdapter<Channel> {

	public ChannelAdapter(Context context, int layout, ArrayList<Channel> channels) {
		super(context, layout, channels);
	}
}
