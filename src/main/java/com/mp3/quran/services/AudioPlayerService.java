/*
 * Bound service that owns a single MediaPlayer. play releases any previous player, makes a new one
 * and prepares it asynchronously. onPrepared clears buffering and starts playback unless
 * setPlayAfterBuffering(false) came first, and onBufferingUpdate records how much of the stream is
 * buffered. The time getters return 0 until a prepared player exists. pause, resume and seek
 * expect play to have run, since mediaPlayer is null before that.
 */
package com.mp3.quran.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.mp3.quran.models.Track;

/**
 * Plays one track at a time: the stream URL or the downloaded file in the track's path. Bound by
 * PlayerActivity.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {
	/**
	 * Hands the service object itself to clients in the same process.
	 */
	private final IBinder binder = new PlayerBinder();
	private MediaPlayer mediaPlayer;
	private Track track;
	/**
	 * True from play until onPrepared or a failed open; it gates the time getters.
	 */
	private boolean buffering = false;
	/**
	 * Read by onPrepared to decide whether to start.
	 */
	private boolean playAfterBuffering = false;
	/**
	 * Last percent reported by onBufferingUpdate, reset for each track.
	 */
	private int bufferingDownload = 0;

	public class PlayerBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Drops what was playing and buffers track, which starts once prepared unless
	 * setPlayAfterBuffering(false) is called meanwhile.
	 */
	public void play(Track track) {
		this.track = track;
		if (mediaPlayer != null) {
			// Freed before a new one is built, so only one player exists at a time.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		buffering = true;
		playAfterBuffering = true;
		// Reset here so the getters do not report the previous track while the new one prepares.
		bufferingDownload = 0;
		try {
			// Accepts a URL or a local file path, which is why path switches to the file after a
			// download.
			mediaPlayer.setDataSource(track.getPath());
			// Returns at once; preparation finishes in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// The error is logged and the service keeps this track without playing it.
			buffering = false;
			Log.e("AudioPlayerService", "cannot open " + track.getPath(), e);
		}
	}

	public void onPrepared(MediaPlayer mp) {
		buffering = false;
		if (playAfterBuffering) {
			mp.start();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Percent of the stream buffered so far, 0 to 100.
		bufferingDownload = percent;
	}

	public boolean getBuffering() {
		return buffering;
	}

	public boolean getPlayAfterBuffering() {
		return playAfterBuffering;
	}

	public void setPlayAfterBuffering(boolean playAfterBuffering) {
		this.playAfterBuffering = playAfterBuffering;
	}

	public boolean isPlay() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void resume() {
		mediaPlayer.start();
	}

	public void seek(int ms) {
		mediaPlayer.seekTo(ms);
	}

	/**
	 * In ms; 0 until the track is prepared.
	 */
	public int getTotalTime() {
		// Before preparation the player has no duration to report, so 0 is returned while
		// buffering.
		return mediaPlayer == null || buffering ? 0 : mediaPlayer.getDuration();
	}

	public int getElapsedTime() {
		return mediaPlayer == null || buffering ? 0 : mediaPlayer.getCurrentPosition();
	}

	public int getBufferingDownload() {
		return bufferingDownload;
	}

	public Track getTrack() {
		return track;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is freed with the service; it is null if play was never called.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
