/*
 * Robolectric tests of downloading. The first starts a real download from the player's menu
 * through AudioDownloaderService, watches its row on DownloadProgressActivity, cancels it and then
 * downloads again. The second sends the progress screen broadcasts directly to check that a
 * percent lands on the right row after scrolling. The service's worker looper is paused and idled
 * by hand so the worker and test threads never touch broadcasts at once, and each start request
 * goes through onStartCommand with a rising start id.
 */
package com.mp3.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mp3.quran.confs.constants;
import com.mp3.quran.dals.TrackDal;
import com.mp3.quran.models.Track;
import com.mp3.quran.services.AudioDownloaderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	@Rule
	public Driver driver = new Driver();

	@Test
	public void progressListShowsTheDownloadAndItsCancelStopsIt() throws Exception {
		// 16 << 20 bytes, 16 MiB of zeros, so the transfer is still running when the cancel is
		// tapped.
		driver.serve("/quran/audio/001.mp3", new byte[16 << 20]);
		PlayerActivity player = driver.openPlayer();
		// Tapping download leaves a start request for the service, which getNextStartedService
		// reads back below.
		shadowOf(player).clickMenuItem(R.id.btn_action_download);
		// Built by hand because Robolectric records startService calls without running the
		// service.
		AudioDownloaderService service = Robolectric.buildIntentService(AudioDownloaderService.class).create().get();
		Looper worker = Driver.pauseWorker(service); // until the screen is open
		Intent request = shadowOf(driver.app).getNextStartedService();
		// Queued on the paused worker, so the download has not begun yet.
		service.onStartCommand(request, 0, 1);

		DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
		// The progress screen's own start request, delivered as start id 2.
		service.onStartCommand(shadowOf(driver.app).getNextStartedService(), 0, 2);
		// Runs the queued main-looper work so the screen receives the queue and builds its row.
		Driver.idle();
		ListView list = Driver.list(progress);
		assertEquals(1, list.getChildCount());
		assertEquals("Al-Fatiha", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// Kept so the loop below can watch it after the worker resumes.
		ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.download_prg);
		shadowOf(worker).unPause();
		// Each pass idles the main looper so progress broadcasts from the worker reach the bar.
		waitFor(() -> {
			Driver.idle();
			return bar.getProgress() > 0;
		});

		// The cancel button sends a start request carrying the track and its position as the stop
		// id.
		list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
		service.onStartCommand(shadowOf(driver.app).getNextStartedService(), 0, 3);
		File folder = new File(Environment.getExternalStorageDirectory(), player.getString(R.string.download_folder));
		// Waits until the partial file is gone from the download folder.
		waitFor(() -> folder.listFiles().length == 0);
		// Lets the worker finish the cancelled request; the main-looper idle then delivers its
		// last broadcasts.
		shadowOf(worker).idle();
		Driver.idle();
		List<Intent> broadcasts = shadowOf(driver.app).getBroadcastIntents();
		// One broadcast reports the cancel through DOWNLOAD_STATE.
		assertTrue(broadcasts.stream().anyMatch(b -> b.getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1)
				== AudioDownloaderService.CANCEL_DOWNLOAD_CODE));
		// reduce keeps the last broadcast that carries a queue.
		Intent lastQueue = broadcasts.stream().filter(b -> b.hasExtra(constants.TRACKS_KEY)).reduce((a, b) -> b).get();
		// An empty queue means the cancelled track has left it.
		assertTrue(lastQueue.getParcelableArrayListExtra(constants.TRACKS_KEY).isEmpty());
		TrackDal trackDal = new TrackDal(player);
		trackDal.getConnect();
		// The cancelled track is not stored as downloaded.
		assertFalse(trackDal.checkExisTrackByDownloadPathAndDownloadFlag(Driver.AUDIO_URL, 1));

		driver.serve("/quran/audio/001.mp3", PlayerTest.AUDIO); // asked for again after the cancel
		// The original request is delivered again as start id 4; idling the worker runs it to
		// completion before the check.
		service.onStartCommand(request, 0, 4);
		shadowOf(worker).idle();
		// After a finished download its row is marked downloaded.
		assertTrue(trackDal.checkExisTrackByDownloadPathAndDownloadFlag(Driver.AUDIO_URL, 1));
		// Closes the database that getConnect opened.
		trackDal.close();
	}

	@Test
	public void progressReachesItsRowInAScrolledList() throws Exception {
		// No service runs here; the test sends the broadcasts itself.
		DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
		ArrayList<Track> queue = new ArrayList<Track>();
		// 30 rows, so the list must scroll to reach row 21.
		for (int i = 0; i < 30; i++) {
			Track track = new Track();
			track.setTitle("Track " + i);
			track.setDownloadPath("http://podcasts.example.com/quran/audio/" + i + ".mp3");
			track.setPath(track.getDownloadPath());
			queue.add(track);
		}
		// First broadcast: the whole queue, which the screen lists.
		driver.app.sendBroadcast(new Intent(AudioDownloaderService.BROADCAST_ACTION)
				.putParcelableArrayListExtra(constants.TRACKS_KEY, queue));
		Driver.idle();
		ListView list = Driver.list(progress);
		// Scrolls so row 21 is on screen but not at child index 21.
		list.setSelection(20);
		Driver.idle();
		// Progress broadcast for one track, matched by its path, at 40 percent.
		driver.app.sendBroadcast(new Intent(AudioDownloaderService.BROADCAST_ACTION)
				.putExtra(AudioDownloaderService.DOWNLOAD_PATH, queue.get(21).getPath())
				.putExtra(AudioDownloaderService.PERCENT_KEY, 40));
		Driver.idle();
		// ListView children cover only the visible rows, so the child index is the position minus
		// the first visible one; e.g. a first visible position of 20 gives child 1.
		View row = list.getChildAt(21 - list.getFirstVisiblePosition());
		assertEquals("Track 21", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.download_prg)).getProgress());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is polled every 5 ms, and the test fails with "timed out" once 20 s pass.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
