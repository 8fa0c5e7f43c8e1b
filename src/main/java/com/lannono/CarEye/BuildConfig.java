package com.lannono.CarEye;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
