/*
 * Pull-parses an RSS stream into Track objects. An item start tag opens a new track, and the
 * title, description and enclosure tags inside it fill its fields. The item's end tag appends the
 * track to the list in feed order.
 */
package com.mp3.quran.business;

import android.util.Log;
import android.util.Xml;

import com.mp3.quran.models.Track;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a podcast's RSS items into tracks: the title, the description and the enclosure URL,
 * which is both the download path and the path to play.
 */
public class XMLRssItemParser {

	public static ArrayList<Track> parse(InputStream is) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		// Non-null only between an item's start and end tags.
		Track track = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Null for text events; every test below checks the event type first, so equals is
				// only called on tag names.
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG && name.equals("item")) {
					track = new Track();
				} else if (event == XmlPullParser.END_TAG && name.equals("item")) {
					// Added even when some fields never appeared; those stay null.
					tracks.add(track);
					track = null;
				} else if (event == XmlPullParser.START_TAG && track != null) {
					// Tags outside an item, such as the channel's own title, are passed over.
					if (name.equals("title")) {
						// nextText returns the element's text with entities resolved, so an
						// escaped "&lt;b&gt;" comes back as "<b>", and leaves the parser on the
						// end tag.
						track.setTitle(parser.nextText());
					} else if (name.equals("description")) {
						track.setDescription(parser.nextText());
					} else if (name.equals("enclosure")) {
						// An enclosure without a url attribute leaves both paths null.
						track.setDownloadPath(parser.getAttributeValue(null, "url"));
						// Until it is downloaded, the track plays from the remote URL.
						track.setPath(track.getDownloadPath());
					}
				}
			}
		} catch (Exception e) {
			// Stops at the first error and returns the tracks completed before it.
			Log.e("XMLRssItemParser", "bad feed", e);
		}
		return tracks;
	}
}
