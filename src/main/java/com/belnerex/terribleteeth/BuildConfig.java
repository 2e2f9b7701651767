package com.belnerex.terribleteeth;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
