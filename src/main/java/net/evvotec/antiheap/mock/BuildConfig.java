package net.evvotec.antiheap.mock;

public class BuildConfig {
    public static String APPLICATION_ID = "not_set";
    public static Integer VERSION_CODE = 1;
    public static String VERSION_NAME = "1";
    public static String BUILD_TYPE = "debug";
    public static boolean DEBUG = false;
    public static String FLAVOR = "pub";
}
