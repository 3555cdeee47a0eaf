/*
 * AsyncTask that reads the whole body at url on a worker thread in doInBackground. onPostExecute
 * then runs on the UI thread, wraps the text in a Message's Bundle and sends it to handler. The
 * caller builds the task with its handler and calls execute.
 */
package com.mp3.quran.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a feed's body and hands it to handler as "XML_REMOTE" in the message's data. A failed
 * read sends nothing.
 */
public class XMLFeedTask extends AsyncTask<Void, Void, String> {
	private String url;
	private Handler handler;

	public XMLFeedTask(Context context, String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			InputStream input = new URL(url).openStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte data[] = new byte[8192];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			input.close();
			// Decoded as UTF-8 whatever encoding the feed declares.
			return output.toString("UTF-8");
		} catch (Exception e) {
			Log.e("XMLFeedTask", "feed not read: " + url, e);
			// null marks failure for onPostExecute, which then sends no message, so the handler
			// hears nothing on error.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String xml) {
		if (xml != null) {
			// obtainMessage sets this handler as the message's target, so sendMessage delivers it
			// back there.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("XML_REMOTE", xml);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
