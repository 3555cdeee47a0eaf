/*
 * Robolectric tests for the rules beneath the player: what XMLRssItemParser takes from a feed, the
 * progress arithmetic in Ultils, which TrackDal row an update touches, and when
 * AudioDownloaderService queues or skips a request. Each test works on the Robolectric application
 * directly, with tracks built by track().
 */
package com.mp3.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mp3.quran.business.Ultils;
import com.mp3.quran.business.XMLRssItemParser;
import com.mp3.quran.confs.constants;
import com.mp3.quran.dals.TrackDal;
import com.mp3.quran.models.Track;
import com.mp3.quran.services.AudioDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void feedItemsTakeTheirOwnTagsOnly() {
		// The channel's own title and description sit outside the items and must reach no track.
		// The second item has no description, so its description must stay null rather than take
		// the channel's or the first item's.
		String feed = "<rss><channel><title>Channel</title><description>About</description>"
				+ "<item><title>One</title><description><![CDATA[<p>First</p>]]></description>"
				+ "<enclosure url=\"http://host/1.mp3\"/></item><item><title>Two</title></item></channel></rss>";
		ArrayList<Track> tracks = XMLRssItemParser.parse(new ByteArrayInputStream(feed.getBytes()));
		assertEquals(2, tracks.size());
		assertEquals("One", tracks.get(0).getTitle());
		// The CDATA section comes back as its raw text, markup included.
		assertEquals("<p>First</p>", tracks.get(0).getDescription());
		assertEquals("http://host/1.mp3", tracks.get(0).getDownloadPath());
		// The enclosure url fills both the download path and the path.
		assertEquals("http://host/1.mp3", tracks.get(0).getPath());
		assertNull(tracks.get(1).getDescription());
	}

	@Test
	public void progressArithmetic() {
		// A zero total must give 0, not an error or an out-of-range value; 15000 of 60000 gives
		// 25.
		assertEquals(0, Ultils.getProgressPercentage(500, 0));
		assertEquals(25, Ultils.getProgressPercentage(15000, 60000));
		// six hours: progress * total passes the int range
		assertEquals(10800000, Ultils.progressToTimer(50, 21600000));
	}

	@Test
	public void trackDalChangesOnlyTheRowOfTheDownloadPath() {
		TrackDal trackDal = new TrackDal(RuntimeEnvironment.getApplication());
		trackDal.getConnect();
		// downloaded is changed after insertTrack. updateDownloadedByDownloadPath then writes its
		// new path and flag to the row found by its download path.
		Track downloaded = track("http://host/2.mp3");
		trackDal.insertTrack(track("http://host/1.mp3"));
		trackDal.insertTrack(downloaded);
		trackDal.updateBookmarkedByDownloadPath(1, "http://host/1.mp3");
		downloaded.setPath("/sdcard/2.mp3");
		downloaded.setDownloaded(1);
		trackDal.updateDownloadedByDownloadPath(downloaded);

		// Each update must reach only its own row: row 2 gets no bookmark, and row 1 keeps
		// download flag 0 and its URL as its path.
		assertFalse(trackDal.checkExisTrackByDownloadPathAndBookmarkFlag("http://host/2.mp3", 1));
		assertTrue(trackDal.checkExisTrackByDownloadPathAndDownloadFlag("http://host/1.mp3", 0));
		assertEquals("http://host/1.mp3", trackDal.getTrackByDownloadPath("http://host/1.mp3").getPath());
		assertNull(trackDal.getTrackByDownloadPath("http://host/3.mp3"));
		trackDal.close();
	}

	@Test
	public void queueHoldsADownloadPathOnce() {
		AudioDownloaderService service = Robolectric.buildIntentService(AudioDownloaderService.class).create().get();
		Driver.pauseWorker(service); // only the queue is seen, nothing is downloaded
		Track lower = track("http://host/a.mp3");
		// Equal to lower except for letter case, in the host and the file name alike.
		Track upper = track("HTTP://HOST/A.mp3");
		service.onStartCommand(new Intent().putExtra(constants.INDEX_KEY, lower), 0, 1);
		service.onStartCommand(new Intent().putExtra(constants.INDEX_KEY, upper), 0, 2);
		// A TRACKS_KEY request makes the service broadcast its queue, so the last broadcast is
		// that answer.
		service.onStartCommand(new Intent().putExtra(constants.TRACKS_KEY, "ok"), 0, 3);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		ArrayList<Track> queue = broadcasts.get(broadcasts.size() - 1).getParcelableArrayListExtra(constants.TRACKS_KEY);
		// The queue keeps one entry, the first one queued, so download paths are compared without
		// regard to case.
		assertEquals(1, queue.size());
		assertEquals("http://host/a.mp3", queue.get(0).getDownloadPath());
	}

	@Test
	public void downloadedTrackIsNotFetchedAgain() {
		Track track = track("http://host/1.mp3");
		track.setDownloaded(1);
		TrackDal trackDal = new TrackDal(RuntimeEnvironment.getApplication());
		trackDal.getConnect();
		trackDal.insertTrack(track);
		trackDal.close();
		Intent request = new Intent().putExtra(constants.INDEX_KEY, track);
		// Both the stored row and the Track in the intent say downloaded 1, so this test passes
		// whichever of the two the service checks.
		Robolectric.buildIntentService(AudioDownloaderService.class, request).create().handleIntent();
		// every end of a download, done, failed or cancelled, is broadcast
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	/**
	 * Title, download path and path are all the URL, as for a parsed item that is not yet
	 * downloaded.
	 */
	private static Track track(String url) {
		Track track = new Track();
		track.setTitle(url);
		track.setDownloadPath(url);
		track.setPath(url);
		return track;
	}
}
