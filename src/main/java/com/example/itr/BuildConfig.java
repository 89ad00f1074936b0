package com.example.itr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
