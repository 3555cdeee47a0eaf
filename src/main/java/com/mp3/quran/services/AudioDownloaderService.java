/*
 * Downloads audio tracks one at a time into a folder on external storage, updating a progress
 * notification and sending broadcasts. onStartCommand runs on the main thread as each intent
 * arrives and queues tracks or marks them stopped. The IntentService then passes the intent to
 * onHandleIntent on its worker thread, which checks the database and calls downloadFile. Both
 * threads use the same two lists: the download loop checks stopList on every chunk so it can
 * abort, and both sides broadcast the queue under BROADCAST_ACTION. A finished track is written to
 * the database with its local path and its downloaded flag.
 */
package com.mp3.quran.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mp3.quran.DownloadProgressActivity;
import com.mp3.quran.R;
import com.mp3.quran.business.Ultils;
import com.mp3.quran.confs.constants;
import com.mp3.quran.dals.TrackDal;
import com.mp3.quran.models.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

public class AudioDownloaderService extends IntentService {
    public static final String BROADCAST_ACTION = "com.bk.lrandom.multilpodcast.audiodownloaderService";
    public static final String CURRENT_ID = "COMPLETE_ID";
    public static final String STOP_ID_KEY = "STOP_ID_KEY";
    public static final String DOWNLOAD_STATE = "ERROR_DOWNLOAD";
    public static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";
    public static final String PERCENT_KEY = "PERCENT_KEY";

    /**
     * These values are carried under DOWNLOAD_STATE in broadcasts.
     */
    public static final int NO_NETWORK_CODE = 1;
    public static final int OK_CODE = 0;
    public static final int FILE_NOT_FOUND_CODE = 2;
    public static final int CANCEL_DOWNLOAD_CODE = 3;

    NotificationManager notifyManager;
    NotificationCompat.Builder builder;
    /**
     * All downloads reuse one notification id, so each new download replaces the previous
     * notification.
     */
    public static final int NOTIFICATION_ID = 150;
    String filePath;
    Intent intent;
    OutputStream output;
    InputStream input;

    /**
     * Tracks whose download is abandoned, matched by download path ignoring case. A new download
     * request for the path takes it off again.
     */
    private ArrayList<Track> stopList = new ArrayList<Track>();
    /**
     * Tracks that are waiting or downloading, broadcast as a whole by sendUpdateUI. onStartCommand
     * adds a path only if it is not already present.
     */
    private ArrayList<Track> inQueueDownload = new ArrayList<Track>();
    Track track;
    ArrayList<Track> tracks;
    /**
     * The last computed percent, kept in a field so onStartCommand can report the current
     * progress.
     */
    int downloadedPercent = 0;

    public AudioDownloaderService() {
        super("");
    }

    public AudioDownloaderService(String name) {
        super(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downloadPath = intent.getExtras().getString(STOP_ID_KEY);
        // A cancel request carries both STOP_ID_KEY and the track under TRACKS_KEY.
        if (intent.hasExtra(STOP_ID_KEY) && intent.hasExtra(constants.TRACKS_KEY)) {
            Log.i("CANCEL", downloadPath + "");
            Track removeTrack = intent.getParcelableExtra(constants.TRACKS_KEY);
            int index = intent.getExtras().getInt(STOP_ID_KEY);
            // This removes by position, so the int must be a valid queue index or an
            // IndexOutOfBoundsException is thrown.
            inQueueDownload.remove(index);
            // Listing the track here makes the running download loop and onHandleIntent drop this
            // path. It comes after the removal above, since the loop then removes the track too.
            stopList.add(removeTrack);
            sendUpdateUI();
        }
        if (intent.hasExtra(constants.INDEX_KEY)) {
            track = intent.getParcelableExtra(constants.INDEX_KEY);
            int stopped;
            // The loop removes every stopped entry with the same path, ignoring case. A new
            // request for a cancelled track is therefore no longer skipped by onHandleIntent.
            while ((stopped = findItemByDownloadPath(stopList, track.getDownloadPath())) >= 0) {
                stopList.remove(stopped);
            }
            int exist = findItemByDownloadPath(inQueueDownload, track.getDownloadPath());
            // A path already in the queue is not added twice. The intent still goes on to
            // onHandleIntent.
            if (exist < 0) {
                inQueueDownload.add(track);
            }
        }
        // Any intent with TRACKS_KEY, including a cancel, is answered with the progress of the
        // last received track and then a fresh copy of the queue.
        if (intent.hasExtra(constants.TRACKS_KEY)) {
            intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(DOWNLOAD_PATH, track.getPath());
            intent.putExtra(PERCENT_KEY, downloadedPercent);
            sendBroadcast(intent);

            sendUpdateUI();
        }
        // The super call queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the whole queue so receivers can redraw their list in one step.
     */
    private void sendUpdateUI() {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putParcelableArrayListExtra(constants.TRACKS_KEY, inQueueDownload);
        sendBroadcast(intent);
        Log.i("GET", "GETUPDATE");
    }

    private int findItemByDownloadPath(ArrayList<Track> items, String downloadPath) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDownloadPath().equalsIgnoreCase(downloadPath))
                return i;
        }
        return -1;
    }

    /**
     * When the device is offline, nothing happens: there is no notification, no broadcast and no
     * queue change.
     */
    private void downloadFile(Track track) {
        if (Ultils.isConnectingToInternet(this)) {
            notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(this);
            intent = new Intent(this, DownloadProgressActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            builder.setContentTitle(track.getTitle())
                    .setContentText(getResources().getString(R.string.download_in_progress))
                    .setSmallIcon(R.drawable.ic_download_light).setContentIntent(contentIntent);
            // The progress bar stays indeterminate until the first chunk is written.
            builder.setProgress(0, 0, true);
            notifyManager.notify(NOTIFICATION_ID, builder.build());
            // Cleared so that the error handler works only with this download's file name.
            filePath = null;
            try {
                URL url = new URL(track.getDownloadPath());
                URLConnection conection = url.openConnection();
                conection.connect();
                // Returns -1 when the server sends no length.
                int lenghtOfFile = conection.getContentLength();
                boolean success = Ultils.createDirOnSDCard(getResources().getString(
                        R.string.download_folder));
                // If the folder cannot be created, this call does nothing more.
                if (success) {
                    // A second stream is opened from the URL; the connection above is used only
                    // for the length.
                    input = new BufferedInputStream(url.openStream(), 8192);
                    filePath = Environment.getExternalStorageDirectory() + "/"
                            + getResources().getString(R.string.download_folder) + "/"
                            + UUID.randomUUID().toString() + Ultils.getFileName(url);
                    output = new FileOutputStream(filePath);
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Abort when the track was put on the stop list
                        int index = findItemByDownloadPath(stopList, track.getDownloadPath());
                        if (index >= 0) {
                            builder.setContentText(getResources()
                                    .getString(R.string.download_cancel));
                            notifyManager.cancel(NOTIFICATION_ID);
                            output.flush();
                            output.close();
                            input.close();

                            inQueueDownload.remove(track);
                            sendUpdateUI();

                            intent = new Intent(BROADCAST_ACTION);
                            intent.putExtra(DOWNLOAD_STATE, CANCEL_DOWNLOAD_CODE);
                            intent.putExtra(DOWNLOAD_PATH, track.getPath());
                            // A percent of 0 lets receivers reset that track's progress.
                            intent.putExtra(PERCENT_KEY, 0);
                            sendBroadcast(intent);
                            try {
                                File file = new File(filePath);
                                // The partial file is deleted only after both streams are closed.
                                file.delete();
                            } catch (Exception ex) {

                            }
                            return;
                        }
                        total += count;
                        // The multiply happens in long before the divide. For example, 512000 of
                        // 1024000 bytes gives 51200000 / 1024000 = 50.
                        downloadedPercent = (int) ((total * 100) / lenghtOfFile);
                        output.write(data, 0, count);
                        builder.setContentText(downloadedPercent + " %");
                        builder.setProgress(100, downloadedPercent, false);
                        // The notification and the broadcast below are refreshed on every chunk.
                        notifyManager.notify(NOTIFICATION_ID, builder.build());

                        intent = new Intent(BROADCAST_ACTION);
                        intent.putExtra(DOWNLOAD_PATH, track.getPath());
                        intent.putExtra(PERCENT_KEY, downloadedPercent);
                        sendBroadcast(intent);

                    }
                    builder.setContentText(getResources().getString(R.string.download_ok));
                    notifyManager.cancel(NOTIFICATION_ID);
                    output.flush();
                    output.close();
                    input.close();

                    // Remove track from the download queue
                    inQueueDownload.remove(track);
                    intent = new Intent(BROADCAST_ACTION);
                    intent.putExtra(DOWNLOAD_STATE, OK_CODE);
                    // Add Extra Id of download complete
                    intent.putExtra(CURRENT_ID, track.getId());
                    // The track now points to the local file, and that path is what gets stored in
                    // the database.
                    track.setPath(filePath);
                    track.setDownloaded(1);
                    // The database is written before the broadcast, so a receiver that queries it
                    // on this broadcast finds the track marked downloaded.
                    updateDownloadState(track);
                    sendBroadcast(intent);
                    sendUpdateUI();

                }
            } catch (Exception e) {
                // Any failure lands here, whether it is the URL, the connection, the folder or a
                // write, and it is reported as FILE_NOT_FOUND_CODE.
                Log.e("DOWNLOAD ERROR", "download error");
                notifyManager.cancel(NOTIFICATION_ID);

                intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(DOWNLOAD_PATH, track.getPath());
                intent.putExtra(DOWNLOAD_STATE, FILE_NOT_FOUND_CODE);
                inQueueDownload.remove(track);

                sendBroadcast(intent);

                try {
                    // The cleanup deletes the partial file and then closes the streams; any
                    // exception during cleanup is swallowed.
                    File file = new File(filePath);
                    file.delete();
                    output.close();
                    input.close();
                } catch (Exception ex) {

                }

            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread for one intent at a time, so downloads run
        // one after another.
        if (intent.hasExtra(constants.INDEX_KEY)) {
            track = intent.getParcelableExtra(constants.INDEX_KEY);
            // Tracks cancelled before their turn are skipped here.
            int index = findItemByDownloadPath(stopList, track.getDownloadPath());
            if (index < 0) {
                TrackDal trackDal = new TrackDal(this);
                trackDal.getConnect();
                // The track downloads if a row for its path has flag 0, or if no row has flag 1.
                // Only a path already marked downloaded is put on stopList and dropped from the
                // queue.
                boolean exist = trackDal.checkExisTrackByDownloadPathAndDownloadFlag(
                        track.getDownloadPath(), 0);
                if (exist) {
                    downloadFile(track);
                } else {
                    boolean downloaded = trackDal.checkExisTrackByDownloadPathAndDownloadFlag(
                            track.getDownloadPath(), 1);
                    if (!downloaded) {
                        downloadFile(track);
                    } else {
                        // The track is then treated like a cancelled one until it is requested
                        // again.
                        stopList.add(track);
                        inQueueDownload.remove(track);
                    }
                }
                // Closed after either branch, which means only after a whole download has
                // finished.
                trackDal.close();
            }

        }
    }

    /**
     * Inserts the track when no row has its download path; otherwise it updates that row's
     * downloaded state.
     */
    private void updateDownloadState(Track track) {
        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        boolean exist = trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());
        if (!exist)
            trackDal.insertTrack(track);
        else {
            trackDal.updateDownloadedByDownloadPath(track);
        }
        trackDal.close();
    }
}
