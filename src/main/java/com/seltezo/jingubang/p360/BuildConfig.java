package com.seltezo.jingubang.p360;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
