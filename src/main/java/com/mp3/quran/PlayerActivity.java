/*
 * Plays a single track through the bound AudioPlayerService and keeps its bookmark and download
 * flags in TrackDal. onCreate both starts and binds the service. If extras came with the launch,
 * newTask is set, the passed track is swapped for its stored row when one exists, and it is played
 * once the service connects. Without extras, the screen adopts whatever track the service holds.
 * updateUI needs the bound service: it picks the menu items to show, wires the play button and
 * begins a 100 ms progress poll. The menu handlers write flags through TrackDal, move ids in
 * enableItems and refresh the menu, which reruns onPrepareOptionsMenu.
 */
package com.mp3.quran;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.quran.adapter.PagerAdapter;
import com.mp3.quran.business.Ultils;
import com.mp3.quran.confs.constants;
import com.mp3.quran.dals.TrackDal;
import com.mp3.quran.models.Track;
import com.mp3.quran.services.AudioDownloaderService;
import com.mp3.quran.services.AudioPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class PlayerActivity extends ActionBarParentActivity implements SeekBar.OnSeekBarChangeListener
{
	AudioPlayerService audioPlayerService;
	ImageButton btnPlayAndPause;
	SeekBar prgTrack;
	PagerAdapter pagerAdapter;
	TextView txtTitle;
	Track track;
	int trackIndex;
	Intent intenService;
	Handler handler = new Handler();
	/**
	 * True only when onCreate received extras; it decides whether a connection plays the passed
	 * track or adopts the service's track.
	 */
	Boolean newTask = false;
	private Iterator<Integer> iter;
	/**
	 * Menu item ids; onPrepareOptionsMenu hides the disabled ids first and then shows the enabled
	 * ones, so an id in both sets ends up visible.
	 */
	private LinkedHashSet<Integer> enableItems = new LinkedHashSet<Integer>();
	private LinkedHashSet<Integer> disableItems = new LinkedHashSet<Integer>();

	public void setEnableItem(LinkedHashSet<Integer> items) {
		this.enableItems = items;
	}

	public void setDisableItem(LinkedHashSet<Integer> items) {
		this.disableItems = items;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Each id must exist in the menu, because the result of findItem is used without a check.
		if (!disableItems.isEmpty()) {
			for (iter = disableItems.iterator(); iter.hasNext();) {
				menu.findItem(iter.next()).setVisible(false);
			}
		}

		if (!enableItems.isEmpty()) {
			for (iter = enableItems.iterator(); iter.hasNext();) {
				menu.findItem(iter.next()).setVisible(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) {
		// Up starts ExplorationActivity with a new intent instead of finishing this one.
		case android.R.id.home: {
			Intent intent = new Intent(this, ExplorationActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_action_bookmark: {
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			// A track with no stored row is inserted with its bookmark flag set; for an existing
			// row only the flag is updated. Un-bookmarking below follows the same pattern with 0.
			if (trackDal.checkExistTrackByDownloadPath(track.getDownloadPath()) == false) {
				track.setBookmark(1);
				trackDal.insertTrack(track);
			} else {
				trackDal.updateBookmarkedByDownloadPath(1,track.getDownloadPath());
			}
			// enableItems now lists the un-bookmark id in place of the bookmark id, and the
			// refresh reruns onPrepareOptionsMenu.
			enableItems.remove(R.id.btn_action_bookmark);
			enableItems.add(R.id.btn_action_un_bookmark);
			this.setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			break;
		}
		case R.id.btn_action_un_bookmark: {
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			if (trackDal.checkExistTrackByDownloadPath(track.getDownloadPath()) == false) {
				track.setBookmark(0);
				trackDal.insertTrack(track);
			} else {
				trackDal.updateBookmarkedByDownloadPath(0,track.getDownloadPath());
			}
			enableItems.remove(R.id.btn_action_un_bookmark);
			enableItems.add(R.id.btn_action_bookmark);
			this.setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			break;
		}
		case R.id.btn_action_remove: {
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			boolean exist = trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());
			if(exist)
			{
				// The stored row supplies the local file path. Any failure during the delete is
				// ignored, then the downloaded flag is cleared and written back under the download
				// path. The menu swap happens whether or not a row existed.
				Track currentTrack = trackDal.getTrackByDownloadPath(track.getDownloadPath());
				try 
				{
				    File file = new File(currentTrack.getPath());
				    file.delete();
				}
				catch (Exception e) {}
				currentTrack.setDownloaded(0);
				trackDal.updateTrackByPath(currentTrack, currentTrack.getDownloadPath());
			}
			enableItems.remove(R.id.btn_action_remove);
			enableItems.add(R.id.btn_action_download);
			this.setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			break;
		}
		case R.id.btn_action_download: {
			// When offline, a toast is shown and the handler returns without touching the database
			// or the menu. The toast length is parsed from a string resource.
			if(!Ultils.isConnectingToInternet(this))
			{
				Toast ts = Toast.makeText(this, getResources().getString(R.string.open_network), Integer.parseInt(getResources().getString(R.string.toast_time_out)));
				ts.show();
				return super.onOptionsItemSelected(item);
			}
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			// The downloader is started only when no stored row already has the download flag set
			// to 1; the track goes under INDEX_KEY. The menu switches to remove in either case.
			boolean exist = trackDal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), 1);
			if (!exist) {
				Intent intentSerivices = new Intent(this,AudioDownloaderService.class);
				intentSerivices.putExtra(constants.INDEX_KEY, track);
				this.startService(intentSerivices);
			}
			enableItems.remove(R.id.btn_action_download);
			enableItems.add(R.id.btn_action_remove);
			this.setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void refreshActionBarMenu() {
		supportInvalidateOptionsMenu();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity_layout);
		Intent intent = new Intent(getApplicationContext(),AudioPlayerService.class);
		// Started so that playback goes on after this screen, and bound through the application
		// context until onDestroy.
		getApplicationContext().startService(intent);
		getApplicationContext().bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			newTask = true;
			// Uses the stored row when one exists, so its flags and local path replace those of
			// the passed copy.
			track = bundle.getParcelable(constants.TRACKS_KEY);
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			if(trackDal.checkExistTrackByDownloadPath(track.getDownloadPath()))
			{
				track =  trackDal.getTrackByDownloadPath(track.getDownloadPath());
				
			}
			trackDal.close();
		}
		
		// Only warns; playback is still requested when the service connects.
		if(track != null && track.getDownloaded() != 1 && !Ultils.isConnectingToInternet(this))
		{
			Toast ts = Toast.makeText(this, getResources().getString(R.string.open_network), 5000);
			ts.show();
		}
		loadAd();
	}
	
	/**
	 * Dereferences audioPlayerService and track, so it runs only once the service is bound. It
	 * adds ids to enableItems but never clears them.
	 */
	private void updateUI()
	{
		ActionBar actionBar = getSupportActionBar();
	 	actionBar.setTitle(track.getTitle());
	 	
	 	TrackDal trackDal = new TrackDal(this);
		trackDal.getConnect();
		
		if(trackDal.checkExisTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(), 1))
		{ 
			enableItems.add(R.id.btn_action_un_bookmark);
		}
		else
		{
			enableItems.add(R.id.btn_action_bookmark);
		}
		
		if(trackDal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), 1))
		{
			enableItems.add(R.id.btn_action_remove);
		}
		else
		{
			enableItems.add(R.id.btn_action_download);
		}
		
		this.setEnableItem(enableItems);
		this.refreshActionBarMenu();
	 	
		btnPlayAndPause = (ImageButton) this.findViewById(R.id.btnPlayandPause);
		prgTrack = (SeekBar) this.findViewById(R.id.prgTrack);
		prgTrack.setOnSeekBarChangeListener(this);
		
		btnPlayAndPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// While buffering, a tap only toggles whether playback should begin once buffering
				// ends, and the icon shows that choice.
				if(!audioPlayerService.getBuffering())
				{
					if (audioPlayerService.isPlay()) {
						audioPlayerService.pause();
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
					} else {
						audioPlayerService.resume();
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
					}	
				}
				else
				{
					if(audioPlayerService.getPlayAfterBuffering())
					{
						audioPlayerService.setPlayAfterBuffering(false);
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
					}else
					{
						audioPlayerService.setPlayAfterBuffering(true);
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
					}
				}
				
			}
		});

		
		// Buffering counts as playing for the icon.
		if(audioPlayerService.isPlay() || audioPlayerService.getBuffering())
		{
			btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
		}else
		{
			btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
		}
		
		updateProgress();
		
		TextView content = (TextView)findViewById(R.id.content);
		// The description is rendered as HTML.
		content.setText(Html.fromHtml(track.getDescription()));
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(track.getTitle());
		
		trackDal.close();
		
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	protected void onStart() {
		super.onStart();
		Log.i("Destroy player", "start player");
	}

	protected void onResume() {
		super.onResume();
		// On the first resume the service is usually still unbound; in that case
		// onServiceConnected does this work.
		if (newTask == false && audioPlayerService != null) 
		{
			track = audioPlayerService.getTrack();
			updateUI();
		}
	}

	protected void onPause() {
		super.onPause();
		Log.i("Pause", "pause");
	}

	protected void onStop() {
		super.onStop();
		Log.i("Stop", "stop");
	}

	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacks drops every pending post of updateTime, even when updateUI started more
		// than one chain.
		handler.removeCallbacks(updateTime);
		getApplicationContext().unbindService(serviceConnection);
		Log.i("Destroy", "destroy");
	}

	
	public void updateProgress() {
		handler.postDelayed(updateTime, 100);
	}

	/**
	 * Runs on the main thread and reposts itself every 100 ms. The secondary progress shows the
	 * buffered amount, and the main progress shows elapsed time as a share of the total.
	 */
	private Runnable updateTime = new Runnable() {
		public void run() {
			prgTrack.setSecondaryProgress(audioPlayerService.getBufferingDownload());
			long totalDuration = audioPlayerService.getTotalTime();
			long currentDuration = audioPlayerService.getElapsedTime();
			int progress = Ultils.getProgressPercentage(currentDuration, totalDuration);
			prgTrack.setProgress(progress);
			handler.postDelayed(this, 100);
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			audioPlayerService = null;
		}

		// A new launch plays the passed track; otherwise the service's current track is shown as
		// it is.
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();

			if (newTask == false) 
			{
				track = audioPlayerService.getTrack();
			}
			else
			{
				audioPlayerService.play(track);
			}
			updateUI();
		}
	};

	/**
	 * Polling stops while the thumb is dragged, so updateTime does not pull it back.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(updateTime);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek bar value is turned into a position within the track's total time, the service
		// seeks there, and polling starts again.
		handler.removeCallbacks(updateTime);
		int totalDuration = audioPlayerService.getTotalTime();
		int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);
		audioPlayerService.seek(currentPosition);
		updateProgress();
	}

	/**
	 * Any failure here, such as a bad index or an unbound service, is printed and swallowed.
	 */
	public void LoadTrackAndPlay(int index, ArrayList<Track> tracks,Boolean flag) 
	{
		try
		{
			track = tracks.get(index);
			audioPlayerService.play(track);
			btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
			updateUI();	
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
