package com.ixvadex.smartcubelite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
