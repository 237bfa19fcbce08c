/*
 * Defines, as String constants, short snake_case keys for details attached to analytics events,
 * such as method, screen, orientation and counts, plus a few values to pair with them. It follows
 * the same constants-only layout as AnalyticsEvent, with a private constructor and a single
 * INSTANCE.
 */
package net.evvotec.logger;

public final class AnalyticsParameter {

    public static final AnalyticsParameter INSTANCE = new AnalyticsParameter();

    public static final String METHOD = "method";
    public static final String USER = "user";
    public static final String SCREEN = "screen";
    public static final String TYPE = "type";

    /**
     * These four are values rather than keys: 'on' and 'off', 'host' and 'attendee';
     * HIDE_OVERLAY_AUTO below is likewise the value 'auto'.
     */
    public static final String TOGGLE_ON = "on";
    public static final String TOGGLE_OFF = "off";
    public static final String USER_HOST = "host";
    public static final String USER_ATTENDEE = "attendee";

    public static final String GESTURE = "gesture";
    public static final String TAP_BUTTON = "tap_button";
    public static final String SWIPE_TAB= "swipe_to_tab";
    public static final String SELECT_TAB = "tap_on_tab";

    // orientation portrait / landscape
    public static final String ORIENTATION = "orientation";

    // mode
    public static final String VIDEO_MODE = "video_mode";

    // main-screen
    public static final String JOIN_VIA = "join_via";
    public static final String ATTENDEE_COUNT = "attendee_count";

    // setting-screen
    public static final String STATE = "state";
    public static final String HIDE_OVERLAY_AUTO = "auto";
    public static final String THEME = "theme";

    // event-launch
    public static final String AUTHENTICATED = "authenticated";
    public static final String CURRENT_USER = "current_user";

    public static final String ACTIVE_DEVICE = "active_device";

    // meeting-video grid
    public static final String COLOR = "color";
    public static final String REACTION  = "reaction";

    // meeting-stats
    public static final String MEETING_ID = "meeting_id";
    public static final String IS_OWN_ACTION = "is_own_action";

    public static final String VALUE = "value";
    public static final String VALUE_NUMBER = "value_number";
    public static final String VALUE_STRING = "value_string";

    // toggle_state
    public static final String TOGGLE_STATE = "toggle_state";

    // recording event
    public static final String VIDEO_COUNT = "videofeeds_count";
    /**
     * VIDEO_COUNT above holds 'videofeeds_count', so that text, not the constant name, is what a
     * receiver sees.
     */
    public static final String SIZE = "size";

    // video preview end position and page count
    public static final String END_POSITION = "end_position";
    public static final String PAGE_COUNT = "page_count";

    // join requests
    public static final String FORBID_REQUESTS = "forbid_requests";
    public static final String REQUEST_COUNT = "request_count";

    private AnalyticsParameter() {}
}
