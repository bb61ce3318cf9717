package com.evterel.Tordedex;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
