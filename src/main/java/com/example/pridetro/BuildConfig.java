package com.example.pridetro;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
