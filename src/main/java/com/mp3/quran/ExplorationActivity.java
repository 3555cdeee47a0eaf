/*
 * When a channel is picked through LoadRssItem, runs an XMLFeedTask for that channel's URL and
 * shows the parsed result. The task reports back through the handler with an "XML_REMOTE" string.
 * The handler parses that string into tracks and puts them into a new FeedTrackFragment under
 * FEED_KEY. That fragment replaces whatever is in R.id.content, and the action bar title is set.
 * The latest task is cancelled when the activity is destroyed. The SeekBar callbacks do nothing.
 */
package com.mp3.quran;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.SeekBar;

import com.mp3.quran.business.XMLFeedTask;
import com.mp3.quran.business.XMLRssItemParser;
import com.mp3.quran.confs.constants;
import com.mp3.quran.fragments.FeedTrackFragment;
import com.mp3.quran.interfaces.TrackComunicator;
import com.mp3.quran.models.Channel;
import com.mp3.quran.models.Track;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ExplorationActivity extends HomeActivity implements SeekBar.OnSeekBarChangeListener, TrackComunicator 
{
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	ArrayList<Track> tracks;
	XMLFeedTask xmlFeedTask;
	
	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread and
	 * may touch fragments and the action bar.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("XML_REMOTE")) {
				
				// The XML text is turned back into bytes with the platform default charset before
				// it is parsed.
				InputStream is = new ByteArrayInputStream(bundle.getString("XML_REMOTE").getBytes());
				tracks = XMLRssItemParser.parse(is);
				
				FeedTrackFragment fragment = new FeedTrackFragment();
				Bundle arguments = new Bundle();
				arguments.putParcelableArrayList(constants.FEED_KEY, tracks);
				fragment.setArguments(arguments);
				
				fragmentManager = ExplorationActivity.this.getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				// commitAllowingStateLoss lets the replace go through even when the result arrives
				// after the state is saved, where commit() would throw IllegalStateException.
				fragmentTransaction.replace(R.id.content, fragment).commitAllowingStateLoss();
				getSupportActionBar().setTitle(getResources().getString(R.string.feed_label));
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@SuppressLint("NewApi")
	@Override
	public void LoadRssItem(ArrayList<Channel> channels, int index) 
	{	
		// An out-of-range index throws here. Each call overwrites xmlFeedTask, so onDestroy
		// cancels only the most recent task.
		xmlFeedTask = new XMLFeedTask(this, channels.get(index).getUrl(), handler);
		
		//Using thread pool executor to run task in parallel
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			xmlFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			xmlFeedTask.execute();
		
	}
	
	/**
	 * Stays null until a channel is picked; cancel(true) also interrupts a task that is already
	 * running.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(xmlFeedTask != null)
			xmlFeedTask.cancel(true);
	}
}
