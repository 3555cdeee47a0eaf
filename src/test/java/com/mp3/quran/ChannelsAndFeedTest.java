/*
 * Robolectric tests of the channel list and the feed screen, driven through Driver, which serves a
 * test feed over a local HTTP proxy. They check that the launcher shows the channels and that a
 * tap loads the feed's two items, sets the title and requests an interstitial. A third test checks
 * that an offline tap shows only a toast.
 */
package com.mp3.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mp3.quran.fragments.FeedTrackFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelsAndFeedTest {
	@Rule
	public Driver driver = new Driver();

	@Test
	public void launcherListsTheChannels() {
		ListView list = Driver.list(driver.launch());
		// Three channels come from res/raw/channel.xml; the first is the channel whose feed Driver
		// serves.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Mishary Rashid Alafasy", list.getAdapter().getItem(0).toString());
	}

	@Test
	public void tapOpensTheChannelsFeed() throws Exception {
		ExplorationActivity activity = driver.openFeed();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FeedTrackFragment);
		ListView list = Driver.list(activity);
		// Driver.FEED holds exactly these two items, in this order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Al-Fatiha", list.getAdapter().getItem(0).toString());
		assertEquals("Al-Baqara", list.getAdapter().getItem(1).toString());
		assertEquals(activity.getString(R.string.feed_label), activity.getSupportActionBar().getTitle());
		// the ads stand-in was asked for an interstitial and had none
		assertTrue(ShadowLog.getLogsForTag("LOG_TAG").stream().anyMatch(log -> log.msg.equals("onAdFailedToLoad")));
	}

	@Test
	public void offlineTapShowsToastAndFetchesNothing() {
		ExplorationActivity activity = driver.launch();
		// Cut after launch, so the channel list is already shown and only the tap sees no network.
		Driver.offline();
		Driver.tap(Driver.list(activity), 0);
		assertEquals(activity.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
		// No XMLFeedTask was created, so nothing was fetched.
		assertNull(activity.xmlFeedTask);
	}
}
