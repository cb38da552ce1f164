package com.dranotor.faceplay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
