/*
 * Static helpers: a network check, conversions between a playback position and a percent for a
 * seek bar, creating the download folder on external storage, and taking a file name off a URL.
 */
package com.mp3.quran.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.net.URL;

public class Ultils {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The percent of total that current stands for, 0 while total is 0 (nothing prepared yet).
	 */
	public static int getProgressPercentage(long current, long total) {
		if (total == 0) {
			return 0;
		}
		// Multiplied in long before dividing; e.g. current 30000 and total 120000 give 3000000 /
		// 120000 = 25.
		return (int) (current * 100 / total);
	}

	/**
	 * The time in ms that a percent of total stands for.
	 */
	public static int progressToTimer(int progress, int total) {
		// Inverse of getProgressPercentage: progress 25 with total 120000 gives 25 * 120000 / 100
		// = 30000; the long cast keeps progress * total from overflowing int.
		return (int) ((long) progress * total / 100);
	}

	/**
	 * Makes folder under the external storage directory and tells whether it exists.
	 */
	public static boolean createDirOnSDCard(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// True when the folder already exists or mkdirs creates it along with its parents; false
		// if a file sits at that name or the folder cannot be made.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String getFileName(URL url) {
		String path = url.getPath();
		// Keeps what follows the last slash, so "/quran/audio/001.mp3" gives "001.mp3"; a path
		// with no slash comes back whole, since lastIndexOf gives -1 and the substring starts at
		// 0.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
