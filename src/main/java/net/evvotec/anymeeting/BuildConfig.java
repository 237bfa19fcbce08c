package net.evvotec.anymeeting;

public final class BuildConfig {
    public static final String APPLICATION_ID = "example.vendor.newmeeting";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String DEFAULT_FEEDBACK_EMAIL = "om_feedback_android@vendor.example";
    public static final String FILE_PROVIDER_AUTHORITY = "example.vendor.newmeeting.files";
    public static final String FLAVOR = "graylabelPub";
    public static final String FLAVOR_apptype = "graylabel";
    public static final String FLAVOR_environment = "pub";
    public static final String HELP_PAGE = "https://support.vendor.example/app/articles/detail/a_id/16349";
    public static final String MCU_HOST = "mcumobile.vendor.example";
    public static final String MCU_PACKAGE = "example.vendor.onlinemeeting";
    public static final int VERSION_CODE = 1254000;
    public static final String VERSION_NAME = "1.254.0";
    
    public static final Boolean HAS_REGISTRATION = Boolean.FALSE;
    public static final Boolean IS_LEGACY_LOGIN_SUPPORTED = HAS_REGISTRATION;
}
