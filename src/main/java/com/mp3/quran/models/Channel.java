/*
 * Immutable pair of a title and a feed URL read from the channel list; toString returns the title
 * so adapters show it.
 */
package com.mp3.quran.models;

/**
 * A recitation channel: its title, shown in the list, and the URL of its podcast feed.
 */
public class Channel {
	private String title;
	private String url;

	public Channel(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return title;
	}
}
