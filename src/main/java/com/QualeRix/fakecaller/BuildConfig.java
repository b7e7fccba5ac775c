package com.QualeRix.fakecaller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
