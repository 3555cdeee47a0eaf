/*
 * SQLiteOpenHelper over a single tracks table in quran_mp3.db, which onCreate builds on first
 * open. getConnect stores the writable database in db, and every query and update then uses it;
 * until then db is null. Rows are found by download_path, the remote URL, and hold bookmark and
 * downloaded as integers that default to 0. The existence checks and update methods share the
 * private exists, update and toValues helpers.
 */
package com.mp3.quran.dals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mp3.quran.models.Track;

/**
 * The stored tracks, one row per download path, with their bookmark and downloaded flags.
 * getConnect() must be called before the other methods.
 */
public class TrackDal extends SQLiteOpenHelper {
	private static final String TABLE = "tracks";
	private SQLiteDatabase db;

	public TrackDal(Context context) {
		// Database file name and schema version 1; onCreate runs only when the database is new.
		super(context, "quran_mp3.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// download_path has no unique constraint, so inserting the same URL twice makes two rows,
		// and lookups see the first one the query returns.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
				+ " description TEXT, path TEXT, download_path TEXT,"
				+ " bookmark INTEGER DEFAULT 0, downloaded INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void getConnect() {
		// Opens or creates the database; the close inherited from SQLiteOpenHelper closes it.
		db = getWritableDatabase();
	}

	public void insertTrack(Track track) {
		// id is left out of the values, so SQLite assigns the next autoincrement id.
		db.insert(TABLE, null, toValues(track));
	}

	public boolean checkExistTrackByDownloadPath(String downloadPath) {
		return exists("download_path = ?", downloadPath);
	}

	public boolean checkExisTrackByDownloadPathAndDownloadFlag(String downloadPath, int flag) {
		// Selection arguments are strings; the column's INTEGER affinity turns "1" back into 1 for
		// the comparison, so flag 1 matches downloaded rows.
		return exists("download_path = ? AND downloaded = ?", downloadPath, String.valueOf(flag));
	}

	public boolean checkExisTrackByDownloadPathAndBookmarkFlag(String downloadPath, int flag) {
		return exists("download_path = ? AND bookmark = ?", downloadPath, String.valueOf(flag));
	}

	/**
	 * Returns null if no row has downloadPath.
	 */
	public Track getTrackByDownloadPath(String downloadPath) {
		Cursor cursor = db.query(TABLE, null, "download_path = ?", new String[] { downloadPath },
				null, null, null);
		Track track = null;
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			track = new Track();
			track.setId(cursor.getInt(cursor.getColumnIndex("id")));
			track.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			track.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			track.setPath(cursor.getString(cursor.getColumnIndex("path")));
			// Taken from the argument, which the selection guarantees equals the row's column.
			track.setDownloadPath(downloadPath);
			track.setBookmark(cursor.getInt(cursor.getColumnIndex("bookmark")));
			track.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")));
		}
		cursor.close();
		return track;
	}

	public void updateBookmarkedByDownloadPath(int flag, String downloadPath) {
		ContentValues values = new ContentValues();
		values.put("bookmark", flag);
		// Changes every row with this download path; with no such row nothing is written and
		// nothing is inserted.
		update(values, downloadPath);
	}

	/**
	 * Writes all of track's fields to the row of downloadPath.
	 */
	public void updateTrackByPath(Track track, String downloadPath) {
		// Overwrites every field except id, including download_path, which takes track's own value
		// even if it differs from downloadPath.
		update(toValues(track), downloadPath);
	}

	/**
	 * Writes track's downloaded flag and path, the file's, to the row of its download path.
	 */
	public void updateDownloadedByDownloadPath(Track track) {
		ContentValues values = new ContentValues();
		values.put("downloaded", track.getDownloaded());
		values.put("path", track.getPath());
		// Keyed by track's download path, which stays the remote URL while path becomes the local
		// file.
		update(values, track.getDownloadPath());
	}

	private void update(ContentValues values, String downloadPath) {
		db.update(TABLE, values, "download_path = ?", new String[] { downloadPath });
	}

	private boolean exists(String selection, String... args) {
		// Fetches only id, since the caller needs only whether a row exists.
		Cursor cursor = db.query(TABLE, new String[] { "id" }, selection, args, null, null, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Shared by insertTrack and updateTrackByPath so both write the same columns.
	 */
	private ContentValues toValues(Track track) {
		ContentValues values = new ContentValues();
		values.put("title", track.getTitle());
		values.put("description", track.getDescription());
		values.put("path", track.getPath());
		values.put("download_path", track.getDownloadPath());
		values.put("bookmark", track.getBookmark());
		values.put("downloaded", track.getDownloaded());
		return values;
	}
}
