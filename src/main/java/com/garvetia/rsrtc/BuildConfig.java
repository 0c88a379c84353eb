package com.garvetia.rsrtc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
