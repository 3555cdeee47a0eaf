/*
 * Parcelable holder of one track's fields. XMLRssItemParser fills it from a feed and TrackDal from
 * a row, and it is passed between screens and services in intents. writeToParcel and the private
 * Parcel constructor must keep the same field order. toString returns the title so list adapters
 * show it.
 */
package com.mp3.quran.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feed item. downloadPath is the remote URL and stays fixed; path is what is played, the URL
 * until the track is downloaded and the file after.
 */
public class Track implements Parcelable {
	/**
	 * Row id from TrackDal; 0 for a track built from a feed.
	 */
	private int id;
	private String title;
	private String description;
	private String path;
	private String downloadPath;
	/**
	 * Flag stored in TrackDal's bookmark column, 0 by default.
	 */
	private int bookmark;
	/**
	 * Flag stored in TrackDal's downloaded column, 0 by default.
	 */
	private int downloaded;

	public Track() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
	 * every later field.
	 */
	private Track(Parcel in) {
		id = in.readInt();
		title = in.readString();
		description = in.readString();
		path = in.readString();
		downloadPath = in.readString();
		bookmark = in.readInt();
		downloaded = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(path);
		out.writeString(downloadPath);
		out.writeInt(bookmark);
		out.writeInt(downloaded);
	}

	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this field by the name CREATOR to rebuild tracks from intents and bundles.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	@Override
	public String toString() {
		return title;
	}
}
