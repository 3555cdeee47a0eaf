/*
 * Pull-parses the channel list stream into Channel objects, one for each channel start tag at any
 * depth, in document order.
 */
package com.mp3.quran.business;

import android.util.Log;
import android.util.Xml;

import com.mp3.quran.models.Channel;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads channel elements, each with a title and a url attribute (res/raw/channel.xml).
 */
public class XMLChannelParser {

	public static ArrayList<Channel> parse(InputStream is) {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the document itself.
			parser.setInput(is, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// A channel element without a title or url gives a Channel with null in that
				// field.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("channel")) {
					channels.add(new Channel(parser.getAttributeValue(null, "title"),
							parser.getAttributeValue(null, "url")));
				}
			}
		} catch (Exception e) {
			// Any read or parse error ends the loop, and the channels read before it are still
			// returned, so a broken file yields a short or empty list rather than an exception.
			Log.e("XMLChannelParser", "bad channel list", e);
		}
		return channels;
	}
}
