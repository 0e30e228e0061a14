package com.telberio.videoplus.ipai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
