package com.branezo.tourist;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.branezo.xz.dujiangyan";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "tourist_dujiangyan";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.3";
}
