/*
 * Extra and argument keys shared by intents, bundles and broadcasts; each value equals its name,
 * and writer and reader must use the same constant.
 */
package com.mp3.quran.confs;

/**
 * Keys of the extras and arguments that carry tracks and content between screens and services.
 */
public class constants {
	public static final String TRACKS_KEY = "TRACKS_KEY";
	public static final String FEED_KEY = "FEED_KEY";
	public static final String INDEX_KEY = "INDEX_KEY";
	public static final String CONTENT_KEY = "CONTENT_KEY";
}
