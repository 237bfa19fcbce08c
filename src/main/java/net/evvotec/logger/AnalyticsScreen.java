/*
 * Defines, as lowercase String constants, identifiers for app screens and views, from login and
 * settings to meeting, lobby and waiting-room states. It uses the same constants-only layout as
 * AnalyticsEvent, with a private constructor and a single INSTANCE. AnalyticsParameter defines a
 * SCREEN key with the value 'screen'.
 */
package net.evvotec.logger;

public final class AnalyticsScreen {

    public static final AnalyticsScreen INSTANCE = new AnalyticsScreen();

    public static final String ABOUT = "about_screen";
    public static final String JOIN = "join_screen";
    public static final String START = "start_screen";
    public static final String SETTINGS = "settings_screen";
    public static final String SETTINGS_ADVANCED = "advanced_settings";
    public static final String MEETING_SETTINGS = "meeting_settings";
    public static final String MEETING_DRIVING = "driving_mode";
    public static final String MEETING_CHAT = "chat";
    /**
     * AnalyticsEvent also has MEETING_ATTENDEES, MEETING_SCREENSHARE and MEETING_MARQUEE with long
     * label values, so statically importing both classes makes those bare names ambiguous; qualify
     * them with the class name.
     */
    public static final String MEETING_ATTENDEES = "attendees";
    public static final String MEETING_SCREENSHARE = "screenshare";
    public static final String MEETING_SCREENSHARE_OUT = "screenshare_out";
    public static final String MEETING_MARQUEE = "marquee";
    public static final String MEETING_SETTINGS_SECURITY = "meeting_security_settings";
    public static final String SETTINGS_BANDWIDTH = "settings_bandwidth";
    public static final String LOGIN_PASSWORD = "login_password";
    public static final String LOGIN_ERROR = "login_error";
    public static final String MEETING_NOTES = "notes";
    /**
     * The three LOBBY_LOCK names hold 'waiting_room_' values while the LOBBY_MEETING ones hold
     * 'lobby_' values, so searches by value must use those prefixes.
     */
    public static final String LOBBY_LOCK_SCREEN = "waiting_room_join_request_sent";
    public static final String LOBBY_LOCK_DECLINED_SCREEN = "waiting_room_join_request_declined";
    public static final String LOBBY_LOCK_MESSAGE_FROM_HOST = "waiting_room_message_from_host";
    public static final String LOBBY_MEETING_STARTED_SCREEN = "lobby_meeting_started";
    public static final String LOGIN_WEB_VIEW = "login_web";
    public static final String LOGIN_EMAIL = "login_email";
    public static final String SEND_FEEDBACK = "send_feedback";
    public static final String LOBBY_MEETING_NOT_STARTED_SCREEN = "lobby_meeting_not_started";
    public static final String SIGNUP = "signup";
    public static final String HOME = "home_screen";

    private AnalyticsScreen() {}
}
