package com.solderel.android.ndnet;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
