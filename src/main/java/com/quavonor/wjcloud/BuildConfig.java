package com.quavonor.wjcloud;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
