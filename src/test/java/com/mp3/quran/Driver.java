/*
 * JUnit rule built on TemporaryFolder. before writes the feed into the folder, starts a
 * PodcastHost on it and points the JVM's HTTP proxy properties at the host's port, so the app's
 * URL connections go there; after stops the host. Static helpers cut the network, idle the main
 * looper, tap list rows and find R.id.list. launch, openFeed and openPlayer each build on the step
 * before, so openPlayer leaves a player screen bound to a service playing the first track.
 */
package com.mp3.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.mp3.quran.services.AudioDownloaderService;
import com.mp3.quran.services.AudioPlayerService;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import podcast.PodcastHost;

/**
 * Plays the device and the podcast host for the tests: serves the first channel's feed of
 * res/raw/channel.xml (two items) and its audio through the http proxy, binds the player service
 * and taps as a user would.
 */
public class Driver extends TemporaryFolder {
	/**
	 * Enclosure URL of the first item, the file the tests download and play.
	 */
	static final String AUDIO_URL = "http://podcasts.example.com/quran/audio/001.mp3";
	/**
	 * Two items. The first description holds entity-escaped markup, and the channel's own title
	 * sits outside any item, so the parser must skip it.
	 */
	static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Alafasy</title>"
			+ "<item><title>Al-Fatiha</title><description>&lt;b&gt;The Opening&lt;/b&gt;</description>"
			+ "<enclosure url=\"" + AUDIO_URL + "\" type=\"audio/mpeg\"/></item>"
			+ "<item><title>Al-Baqara</title><description>The Cow</description>"
			+ "<enclosure url=\"http://podcasts.example.com/quran/audio/002.mp3\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	/**
	 * Robolectric's application, used to read started services and broadcasts.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started in before and stopped in after.
	 */
	PodcastHost host;
	/**
	 * Set by openPlayer and kept after it returns.
	 */
	ActivityController<PlayerActivity> playerScreen;

	@Override
	protected void before() throws Throwable {
		super.before();
		// Written before the host starts; serve can add or replace files later, as DownloadsTest
		// does.
		serve("/quran/alafasy.xml", FEED.getBytes("UTF-8"));
		host = new PodcastHost(getRoot());
		// Java's URL connections send plain HTTP requests through this proxy, so the example host
		// name never has to resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(host.getPort()));
	}

	@Override
	protected void after() {
		host.stop();
		super.after();
	}

	void serve(String path, byte[] body) throws Exception {
		// path is the URL path; the file lands at that path under the temporary root, with its
		// parents created.
		File file = new File(getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Ultils.isConnectingToInternet returns false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	static void idle() {
		// Runs everything queued on the main looper, including posted messages and broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(ListView list, int position) {
		// performItemClick needs a row view, so a fresh one is built; the row id passed equals the
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	ExplorationActivity launch() {
		// setup runs create, start and resume; idle then runs the work they posted.
		ExplorationActivity activity = Robolectric.buildActivity(ExplorationActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Taps the first channel and waits for its feed. */
	ExplorationActivity openFeed() throws Exception {
		ExplorationActivity activity = launch();
		tap(list(activity), 0);
		// Blocks until the feed task's background read ends; idle then delivers its message.
		activity.xmlFeedTask.get();
		idle();
		return activity;
	}

	/** Taps the first track of the feed: the player opens, binds the service and plays it. */
	PlayerActivity openPlayer() throws Exception {
		ExplorationActivity exploration = openFeed();
		tap(list(exploration), 0);
		// The player intent from the feed tap, launched by hand because Robolectric only records
		// it.
		Intent intent = shadowOf(exploration).getNextStartedActivity();
		// Gives the audio URL a 60000 ms duration so Robolectric's MediaPlayer can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO_URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
		AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
		// A later bindService for AudioPlayerService connects the player to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioPlayerService.class), service.onBind(null));
		playerScreen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerActivity player = playerScreen.get();
		idle();
		shadowOf(app).clearStartedServices(); // Robolectric lists the binding as a start
		return player;
	}

	/**
	 * Holds the downloader's worker thread until unpaused: Robolectric's broadcasts are not
	 * thread-safe, so the worker runs only while the test thread stays off them.
	 */
	static Looper pauseWorker(AudioDownloaderService service) {
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(worker).pause();
		return worker;
	}

	/** Whether the player's menu, as the action bar builds it again, shows item id. */
	static boolean shown(PlayerActivity player, int id) {
		// A new menu on each call keeps state from an earlier check out; create and then prepare
		// is the order the action bar uses.
		Menu menu = new RoboMenu(player);
		player.onCreateOptionsMenu(menu);
		player.onPrepareOptionsMenu(menu);
		return menu.findItem(id).isVisible();
	}
}
