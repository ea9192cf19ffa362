package com.neusoft.sihelper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
