package com.daldedor.tshirtmanfashion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
