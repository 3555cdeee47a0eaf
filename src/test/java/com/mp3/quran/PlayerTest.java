/*
 * Robolectric tests that open the player through the Driver rule and check what a user can do
 * there: play, pause and seek, leave the screen, bookmark, download, and remove a download. Each
 * result is read back three ways: from the bound AudioPlayerService, from which menu items are
 * visible, and from the track's row, which stored() fetches by Driver.AUDIO_URL. Download tests do
 * not let the started service run by itself. They take the Intent the player started and run
 * AudioDownloaderService on it by hand, against bytes registered with driver.serve.
 */
package com.mp3.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3.quran.confs.constants;
import com.mp3.quran.dals.TrackDal;
import com.mp3.quran.models.Track;
import com.mp3.quran.services.AudioDownloaderService;
import com.mp3.quran.services.AudioPlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Only compared byte for byte with the downloaded file and never played, so any content works.
	 */
	static final byte[] AUDIO = "ID3 not really audio, but bytes to keep".getBytes();

	/**
	 * JUnit builds a new PlayerTest, and with it a new Driver, for each test method.
	 */
	@Rule
	public Driver driver = new Driver();

	@Test
	public void playsTheTappedTrack() throws Exception {
		PlayerActivity player = driver.openPlayer();
		AudioPlayerService service = player.audioPlayerService;
		assertTrue(service.isPlay());
		assertEquals("Al-Fatiha", ((TextView) player.findViewById(R.id.title)).getText().toString());
		assertEquals("The Opening", ((TextView) player.findViewById(R.id.content)).getText().toString());

		ImageButton button = (ImageButton) player.findViewById(R.id.btnPlayandPause);
		button.performClick();
		assertFalse(service.isPlay());
		button.performClick();
		assertTrue(service.isPlay());

		SeekBar bar = (SeekBar) player.findViewById(R.id.prgTrack);
		bar.setProgress(50);
		// SeekBar.setProgress called from code does not fire the touch callbacks, so the release
		// that makes the player seek is called by hand.
		player.onStopTrackingTouch(bar);
		Driver.idle();
		// 30000 ms is progress 50 on a 60000 ms track, the same halving RulesTest checks in
		// progressToTimer.
		assertEquals(30000, service.getElapsedTime());
	}

	@Test
	public void leavingThePlayerUnbindsAndStopsTheProgressRefresh() throws Exception {
		PlayerActivity player = driver.openPlayer();
		driver.playerScreen.destroy();
		assertTrue(shadowOf(driver.app).getBoundServiceConnections().isEmpty());
		// updateTime is looked up by name through reflection, so renaming that field breaks this
		// test at run time, not at compile time.
		assertFalse(player.handler.hasCallbacks(ReflectionHelpers.getField(player, "updateTime")));
	}

	@Test
	public void bookmarkAndUnBookmark() throws Exception {
		PlayerActivity player = driver.openPlayer();
		assertTrue(Driver.shown(player, R.id.btn_action_bookmark));

		// Bookmark and un-bookmark are never shown together: each click writes the flag to the
		// row, 1 and then 0, and swaps the two items.
		shadowOf(player).clickMenuItem(R.id.btn_action_bookmark);
		assertEquals(1, stored(player).getBookmark());
		assertFalse(Driver.shown(player, R.id.btn_action_bookmark));
		assertTrue(Driver.shown(player, R.id.btn_action_un_bookmark));

		shadowOf(player).clickMenuItem(R.id.btn_action_un_bookmark);
		assertEquals(0, stored(player).getBookmark());
		assertTrue(Driver.shown(player, R.id.btn_action_bookmark));
		assertFalse(Driver.shown(player, R.id.btn_action_un_bookmark));
	}

	@Test
	public void downloadWritesTheFileAndMarksTheRow() throws Exception {
		PlayerActivity player = driver.openPlayer();
		Track track = download(player);
		File file = new File(track.getPath());
		// The file must sit directly in download_folder under external storage, and its bytes must
		// be exactly the served ones.
		assertEquals(new File(Environment.getExternalStorageDirectory(), player.getString(R.string.download_folder)),
				file.getParentFile());
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertTrue(Driver.shown(player, R.id.btn_action_remove));
		assertFalse(Driver.shown(player, R.id.btn_action_download));
	}

	@Test
	public void aFailedDownloadKeepsTheEarlierFile() throws Exception {
		PlayerActivity player = driver.openPlayer();
		driver.serve("/quran/audio/001.mp3", AUDIO);
		shadowOf(player).clickMenuItem(R.id.btn_action_download);
		// The request is taken rather than run, so that the failing request below can be queued
		// behind it on the same service.
		Intent request = shadowOf(driver.app).getNextStartedService();
		AudioDownloaderService service = Robolectric.buildIntentService(AudioDownloaderService.class).create().get();
		// Both start commands wait on the looper that pauseWorker returns and run in order at
		// shadowOf(worker).idle(): the served 001 first, then 002, which fails.
		Looper worker = Driver.pauseWorker(service);
		Track missing = new Track(); // 002.mp3 is not served
		missing.setDownloadPath("http://podcasts.example.com/quran/audio/002.mp3");
		// A path equal to the URL is what a parsed track has before it is downloaded, as RulesTest
		// shows for XMLRssItemParser.
		missing.setPath(missing.getDownloadPath());
		service.onStartCommand(request, 0, 1);
		service.onStartCommand(new Intent().putExtra(constants.INDEX_KEY, missing), 0, 2);
		shadowOf(worker).idle();
		// The 001 file written by the first request must survive the failure of the second.
		assertTrue(new File(stored(player).getPath()).exists());
	}

	@Test
	public void offlineDownloadShowsToastAndStartsNothing() throws Exception {
		PlayerActivity player = driver.openPlayer();
		Driver.offline();
		shadowOf(player).clickMenuItem(R.id.btn_action_download);
		assertEquals(player.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
		// getNextStartedService gives null when no service was started, so this proves the
		// downloader never got a request.
		assertNull(shadowOf(driver.app).getNextStartedService());
	}

	@Test
	public void removeDeletesTheFileAndClearsTheFlag() throws Exception {
		PlayerActivity player = driver.openPlayer();
		File file = new File(download(player).getPath());
		shadowOf(player).clickMenuItem(R.id.btn_action_remove);
		assertFalse(file.exists());
		assertEquals(0, stored(player).getDownloaded());
		assertTrue(Driver.shown(player, R.id.btn_action_download));
	}

	/** Taps download and runs the request that the player hands the downloader. */
	private Track download(PlayerActivity player) throws Exception {
		driver.serve("/quran/audio/001.mp3", AUDIO);
		shadowOf(player).clickMenuItem(R.id.btn_action_download);
		Intent request = shadowOf(driver.app).getNextStartedService();
		// handleIntent runs the service's work on the test thread, so the file and the row are
		// written before stored() reads them.
		Robolectric.buildIntentService(AudioDownloaderService.class, request).create().handleIntent();
		Track track = stored(player);
		// Every caller starts from a finished download, so a failed download stops the test here
		// rather than in the caller's checks.
		assertEquals(1, track.getDownloaded());
		return track;
	}

	/**
	 * Opens and closes its own connection on every call, so each check sees the row as it is
	 * stored now. The lookup gives null when no row has Driver.AUDIO_URL, as RulesTest shows for
	 * an unknown path.
	 */
	private static Track stored(PlayerActivity player) {
		TrackDal trackDal = new TrackDal(player);
		trackDal.getConnect();
		Track track = trackDal.getTrackByDownloadPath(Driver.AUDIO_URL);
		trackDal.close();
		return track;
	}
}
