package com.cyreno.solcatgame;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cyreno.solcatgame";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2.3.1115";
    public static final int VERSION_CODE = 1115;
}
