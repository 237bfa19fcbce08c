package net.evvotec.anymeeting.common;

public final class BuildConfig {
    public static final String BUILD_TIME = "1663571329255";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "graylabel";
    public static final String GIT_BRANCH = "remotes/origin/master";
    public static final String GIT_REVISION = "3b413670b85f4980a57ab43dbaa6536ebb752702";
    public static final String LIBRARY_PACKAGE_NAME = "net.evvotec.anymeeting.common";
    public static final String MEETING_LIB_VERSION = "1.254.0";
}
