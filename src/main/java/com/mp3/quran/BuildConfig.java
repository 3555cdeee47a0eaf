package com.mp3.quran;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
