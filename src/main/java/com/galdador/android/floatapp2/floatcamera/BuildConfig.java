package com.galdador.android.floatapp2.floatcamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
