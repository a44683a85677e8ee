package com.lantatra.lilflippers.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
