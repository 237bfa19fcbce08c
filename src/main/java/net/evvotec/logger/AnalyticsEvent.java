/*
 * Defines, as String constants, labels that name user actions and app states, such as button taps,
 * screen rotations and meeting reconnections. Most labels follow the pattern 'Mobile App - area -
 * action'. A few are short snake_case words or plain phrases without that prefix. The class has no
 * behaviour; a private constructor and a single INSTANCE make it a holder of names only.
 * AnalyticsParameter, AnalyticsProperties and AnalyticsScreen use the same constants-only layout
 * for parameter keys, user property keys and screen names.
 */
package net.evvotec.logger;

/**
 * Being final, together with the private constructor at the bottom, stops subclassing and outside
 * construction, so new labels can only be added by editing this class.
 */
public final class AnalyticsEvent {

    /**
     * Built once when the class is initialised. With the constructor private this is the only
     * instance, and since every other member is static, the constants are just as reachable as
     * AnalyticsEvent.LOGIN.
     */
    public static final AnalyticsEvent INSTANCE = new AnalyticsEvent();

    /**
     * These five short snake_case values stand apart from the titled labels below, so any grouping
     * or filtering on the 'Mobile App - ' prefix leaves them out.
     */
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String SIGN_UP = "sign_up";
    public static final String BUTTON_CLICK = "button_click";
    public static final String SETTING_CHANGE = "setting_change";

    /**
     * Each String here is a compile-time constant, which the Java compiler copies into every class
     * that reads it; after changing a value, recompile those callers or they keep sending the old
     * text.
     */
    public static final String LOGS_UPLOAD = "Mobile App - Logs file upload";
    /**
     * Its value uses the 'Privacy Policy' area, as do the three about-screen labels below and
     * SETTINGS_ABOUT, so grouping by the area segment puts the accept tap together with those
     * about links.
     */
    public static final String PRIVACY_POLICY_ACCEPT = "Mobile App - Privacy Policy - Tap Accept and Continue";

    // about-screen
    public static final String ABOUT_EULA = "Mobile App - Privacy Policy - Open End User License Agreement";
    public static final String ABOUT_OPEN_SOURCE_NOTICE = "Mobile App - Privacy Policy - Open Source Notice";
    public static final String ABOUT_PRIVACY_POLICY = "Mobile App - Privacy Policy - Open Privacy Policy";

    // app transitions
    public static final String APP_LAUNCH = "Mobile App - App Transition - To Foreground";
    /**
     * The value says 'To Foreground' whatever the constant name suggests; it and APP_HIDE differ
     * only in the last word, Foreground versus Background.
     */
    public static final String APP_HIDE = "Mobile App - App Transition - To Background";

    // tabs
    public static final String SELECT_HOME_TAB = "Select Home tab";
    /**
     * The two tab labels and the five PRESS_ labels further down carry neither the 'Mobile App - '
     * prefix nor an area, so their text alone does not say which screen they belong to.
     */
    public static final String SELECT_SETTINGS_TAB = "Select Settings tab";

    // calendar-screen
    public static final String CALENDAR_CONNECT_CALENDAR = "Mobile App - Calendar - Tap Connect Calendar";
    public static final String CALENDAR_JOIN_SCHEDULED_MEETING = "Mobile App - Calendar - Tap Join scheduled meeting";
    /**
     * CALENDAR_JOIN_MEETING and CALENDAR_JOIN_SCHEDULED_MEETING differ only by the word
     * 'scheduled'; keep the two texts distinct or the two taps merge into one label.
     */
    public static final String CALENDAR_JOIN_MEETING = "Mobile App - Calendar - Tap Join meeting";
    public static final String CALENDAR_NEW_MEETING = "Mobile App - Calendar - Tap New meeting";
    public static final String CALENDAR_START_SCHEDULED_MEETING = "Mobile App - Calendar - Tap Start scheduled meeting";

    /**
     * Though listed after the calendar labels, these start with 'Press' and have no area, unlike
     * the 'Tap' wording used by most labels here.
     */
    public static final String PRESS_END_MEETING_FROM_DIALOG = "Press End meeting from dialog";
    public static final String PRESS_LEAVE_MEETING_FROM_DIALOG = "Press Leave meeting from dialog";
    public static final String PRESS_CALL_CONFERENCE_CALL_NUMBER = "Press Call conference phone number";
    public static final String PRESS_COPY_MEETING_INFO = "Press Copy meeting info";
    public static final String PRESS_SHARE_MEETING_INFO = "Press Share meeting info";

    // start-screen
    public static final String START_SCREEN_JOIN = "Mobile App - Start screen - Tap Join Meeting";
    public static final String START_SCREEN_START = "Mobile App - Start screen - Tap Start Meeting";
    public static final String START_SCREEN_SETTINGS = "Mobile App - Start screen - Tap Settings";

    // join-screen
    public static final String JOIN_SCREEN_CREATED_MEETING = "Mobile App - Join screen - Start Meeting";
    /**
     * Its text ends in 'Start Meeting', close to START_SCREEN_START's 'Tap Start Meeting'; only
     * the 'Join screen' versus 'Start screen' area keeps them apart.
     */
    public static final String JOIN_SCREEN_JOIN_MEETING = "Mobile App - Join screen - Join Meeting";

    // settings-screen
    public static final String SETTINGS_DISCONNECT_CALENDAR = "Mobile App - Settings - Tap Disconnect Calendar";
    public static final String SETTINGS_CONNECT_CALENDAR = "Mobile App - Settings - Tap Connect Calendar";
    public static final String SETTINGS_JOIN_BY_PHONE = "Mobile App - Settings - Tap Join by Phone";
    public static final String SETTINGS_ADVANCED_SETTINGS = "Mobile App - Settings - Tap Advanced Settings";
    /**
     * Grouped with the settings labels, yet its value uses the 'Privacy Policy' area, not
     * 'Settings', so by value it sorts with the about-screen labels.
     */
    public static final String SETTINGS_ABOUT = "Mobile App - Privacy Policy - Tap About in the Settings";
    public static final String SETTINGS_HELP = "Mobile App - Settings - Tap Help";
    public static final String SETTINGS_SEND_FEEDBACK = "Mobile App - Settings - Tap send feedback";
    /**
     * Copying meeting info has three labels, this one, MEETING_SETTINGS_COPY_INFO and
     * PRESS_COPY_MEETING_INFO, and sharing has the three matching ones; pick the one for the
     * screen where the tap happens.
     */
    public static final String SETTINGS_COPY_MEETING_INFO = "Mobile App - Settings - Tap Copy Meeting Info";
    public static final String SETTINGS_SHARE_MEETING_INFO = "Mobile App - Settings - Tap Share Meeting Info";
    public static final String SETTINGS_BANDWIDTH_SETTINGS = "Mobile App - Settings - Tap Bandwidth Settings";

    // meeting-screen
    public static final String MEETING_MUTE_MYSELF = "Mobile App - Meeting - Mute myself";
    /**
     * Mute, video and overlay come in opposite pairs with one label per direction, so the
     * direction is already in the label.
     */
    public static final String MEETING_UNMUTE_MYSELF = "Mobile App - Meeting - Unmute myself";
    public static final String MEETING_DISABLE_VIDEO = "Mobile App - Meeting - Disable Video";
    public static final String MEETING_ENABLE_VIDEO = "Mobile App - Meeting - Enable Video";
    public static final String MEETING_HIDE_OVERLAY = "Mobile App - Meeting - Hide Overlay";
    public static final String MEETING_SHOW_OVERLAY = "Mobile App - Meeting - Show Overlay";
    public static final String MEETING_ATTENDEES_FROM_TABBAR = "Mobile App - Meeting - Tap Attendees in Tabbar";
    /**
     * Opening chat has three labels by entry point, all under the 'Meeting Chat' area, while the
     * attendees and notes tab taps around them stay under 'Meeting'.
     */
    public static final String NAVIGATE_CHAT_FROM_TAB_BAR = "Mobile App - Meeting Chat - Open Chat from Tabbar";
    public static final String NAVIGATE_CHAT_FROM_APP_NOTIFICATION = "Mobile App - Meeting Chat - Open Chat from In-App Notification";
    public static final String NAVIGATE_CHAT_FROM_BG_NOTIFICATION = "Mobile App - Meeting Chat - Open Chat from Background Notification";
    public static final String NAVIGATE_NOTES_FROM_TABBAR = "Mobile App - Meeting - Tap Notes in Tabbar";
    public static final String MEETING_MUTE_FROM_NOTIFICATION = "Mobile App - Meeting - Tap Mute in Notification";
    public static final String MEETING_UNMUTE_FROM_NOTIFICATION = "Mobile App - Meeting - Tap Unmute in Notification";
    public static final String MEETING_ROTATE_TO_LANDSCAPE = "Mobile App - Meeting - Rotate to Landscape";
    public static final String MEETING_ROTATE_TO_PORTRAIT = "Mobile App - Meeting - Rotate to Portrait";
    public static final String MEETING_INVITE_OTHERS_ATTENDEES = "Mobile App - Meeting - Tap Invite others in Attendee list";
    /**
     * Not the same as MEETING_ATTENDEES_FROM_TABBAR: this text says 'Open Attendees' with no
     * source, the other 'Tap Attendees in Tabbar'.
     */
    public static final String MEETING_ATTENDEES = "Mobile App - Meeting - Open Attendees";
    public static final String MEETING_MORE_MENU = "Mobile App - Meeting - Tap More Menu";
    public static final String MEETING_SWITCH_AUDIO_DEVICE = "Mobile App - Meeting - Tap Switch Audio Device in More menu";
    /**
     * MEETING_MARQUEE, MEETING_SCREENSHARE and MEETING_ATTENDEES share their names with constants
     * in AnalyticsScreen whose values are short keys; static imports of both classes make those
     * bare names ambiguous, so qualify them with the class.
     */
    public static final String MEETING_MARQUEE = "Mobile App - Meeting - Open Marquee";
    public static final String MEETING_SCREENSHARE = "Mobile App - Meeting - Open Screenshare";
    public static final String MEETING_MUTE_ALL_FROM_CONFIRMATION = "Mobile App - Meeting - Confirm Mute everyone";
    public static final String MEETING_UNLOCK_MEETING_TOOLBAR = "Mobile App - Meeting - Tap Unlock Meeting in Toolbar";

    /**
     * The value says 'reaction', not emoji, and names no particular reaction; AnalyticsParameter
     * defines a REACTION key for detail like that.
     */
    public static final String SEND_EMOJI = "Mobile App - Meeting - Send reaction";

    /**
     * These have the 'Mobile App - ' prefix but no area, so splitting 'Mobile App - Raise Hand in
     * the Popover' on ' - ' yields two parts instead of three.
     */
    public static final String HAND_RAISE_POPOVER = "Mobile App - Raise Hand in the Popover";
    public static final String HAND_RAISE_ATTENDEE_LIST = "Mobile App - Raise Hand in the Attendee list";


    // meeting-stats
    public static final String MEETING_STATS = "Mobile App - Meeting Statistic";
    /**
     * These describe outcomes ('Connected', 'Reconnected') rather than taps; AnalyticsParameter
     * lists MEETING_ID and IS_OWN_ACTION under its own meeting-stats heading.
     */
    public static final String CONNECT_TO_MEETING = "Mobile App - Connected to Meeting";
    public static final String RECONNECT_TO_MEETING = "Mobile App - Reconnected to Meeting";
    public static final String RECONNECT_TO_AUDIO = "Mobile App - Meeting audio reconnected";

    // meeting-recording screen
    public static final String MEETING_START_RECORDING_TAP = "Mobile App - Meeting Recording - Tap Start recording in Meeting Settings";
    /**
     * Start and stop each have a tap label and a separate confirm label, and stop adds a toolbar
     * label; their texts tell the tap in Meeting Settings apart from the confirm step.
     */
    public static final String MEETING_START_RECORDING_FROM_DIALOG = "Mobile App - Meeting Recording - Tap Confirm Start Recording";
    public static final String MEETING_STOP_RECORDING_TAP = "Mobile App - Meeting Recording - Tap Stop recording in Meeting Settings";
    public static final String MEETING_STOP_RECORDING_FROM_TOOLBAR = "Mobile App - Meeting Recording - Tap Stop Recording in Toolbar";
    public static final String MEETING_STOP_RECORDING_CONFIRM = "Mobile App - Meeting Recording - Tap \u0421onfirm Stop recording";
    public static final String MEETING_OVERRIDE_RECORDING = "Mobile App - Meeting Recording - Tap Overwrite";
    /**
     * MEETING_OVERRIDE_RECORDING's text says 'Overwrite' and MEETING_CONTINUE_RECORDING's says
     * 'Append', so match on these words in reports, not on the constant names.
     */
    public static final String MEETING_CONTINUE_RECORDING = "Mobile App - Meeting Recording - Tap Append";
    public static final String MEETING_CLOSE_RECORDING_DIALOG = "Mobile App - Meeting Recording - Close Recording Dialog";

    // meeting-attendees screen
    public static final String ATTENDEES_ATTENDEE_CELL = "Mobile App - Meeting Attendees - Tap on Attendee Cell";
    // attendees - request menu
    public static final String ATTENDEES_JOIN_REQUEST_FROM_NOTIFICATION = "Mobile App - Meeting Attendees - Tap on Join Request notification";
    public static final String ATTENDEES_ACCEPT_ALL_JOIN_REQUESTS = "Mobile App - Meeting Attendees - Accept All Join Requests";
    /**
     * The 'All' pair's text speaks of all join requests and the 'in a List' pair's of a single
     * one; AnalyticsParameter has REQUEST_COUNT and FORBID_REQUESTS under a join-requests heading.
     */
    public static final String ATTENDEES_DECLINE_ALL_JOIN_REQUESTS = "Mobile App - Meeting Attendees - Decline All Join Requests";
    public static final String ATTENDEES_ACCEPT_JOIN_REQUEST_IN_LIST = "Mobile App - Meeting Attendees - Accept Join Request in a List";
    public static final String ATTENDEES_DECLINE_JOIN_REQUEST_IN_LIST = "Mobile App - Meeting Attendees - Decline Join Request in a List";
    // attendees - menu in sheet
    public static final String ATTENDEES_MUTE_ATTENDEE_IN_SHEET = "Mobile App - Meeting Attendees - Tap on Mute Attendee in a Sheet";
    /**
     * The KICK constants carry 'Remove Attendee' in their values, here and in the dialog label
     * below, so a search by value must use 'Remove'.
     */
    public static final String ATTENDEES_KICK_ATTENDEE_IN_SHEET = "Mobile App - Meeting Attendees - Tap on Remove Attendee in a Sheet";
    // attendees - menu in list
    public static final String ATTENDEES_UNMUTE_ATTENDEE_FROM_LIST = "Mobile App - Meeting Attendees - Tap on UnMute Attendee in a List";
    public static final String ATTENDEES_MUTE_ATTENDEE_FROM_LIST = "Mobile App - Meeting Attendees - Tap on Mute Attendee in a List";
    // attendees - confirmation dialogs
    public static final String ATTENDEES_MUTE_ATTENDEE_IN_DIALOG = "Mobile App - Meeting Attendees - Confirm Mute Attendee in a Dialog";
    /**
     * Mute and remove each have a sheet or list tap, worded 'Tap on', and a dialog label, worded
     * 'Confirm'.
     */
    public static final String ATTENDEES_KICK_ATTENDEE_IN_DIALOG = "Mobile App - Meeting Attendees - Confirm Remove Attendee in a Dialog";
    // attendees - waiting room
    public static final String ATTENDEES_SEND_MESSAGE_WAITING_ROOM = "Mobile App - Meeting Attendees - Send Message to Waiting Room";

    // meeting-chat screen
    public static final String CHAT_TAP_EDIT_TEXT = "Mobile App - Meeting Chat - Tap Text Field";
    public static final String CHAT_SEND_MESSAGE = "Mobile App - Meeting Chat - Tap Send Message";
    public static final String CHAT_OPEN_RECIPIENTS_LIST = "Mobile App - Meeting Chat - Open Recipients List";
    // recipients list
    public static final String CHAT_RECIPIENTS_TAP_TO_EVERYONE = "Mobile App - Meeting Chat - Tap on \"Everyone\" in the Recipients List";
    /**
     * The backslash-escaped quotes put literal double-quote characters into the value, and
     * Username is fixed text, not a real user's name; the same holds for Everyone here and To
     * Everyone in the chat-history labels.
     */
    public static final String CHAT_RECIPIENTS_TAP_USERNAME = "Mobile App - Meeting Chat - Tap on \"Username\" in the Recipients List";
    public static final String CHAT_RECIPIENTS_TAP_SEARCH_BAR = "Mobile App - Meeting Chat - Tap on the search bar in the Recipients List";

    public static final String CHAT_OPEN_MORE_MENU = "Mobile App - Meeting Chat - Open More Menu";
    public static final String CHAT_CLEAR_FROM_MORE_MENU = "Mobile App - Meeting Chat - Tap Clear chat in More menu";
    /**
     * Clearing chat has two labels, the More menu tap and the dialog confirm, besides
     * CHAT_OPEN_MORE_MENU for opening the menu itself.
     */
    public static final String CHAT_CONFIRM_CLEAR_CHAT = "Mobile App - Meeting Chat - Confirm Clear Chat in a Dialog";

    public static final String CHAT_TAP_TO_EVERYONE_IN_CHAT_HISTORY = "Mobile App - Meeting Chat - Tap on \"To Everyone\" in the Chat History";
    public static final String CHAT_TAP_USERNAME_IN_CHAT_HISTORY = "Mobile App - Meeting Chat - Tap on \"Username\" in the Chat History";

    public static final String CHAT_CLOSE = "Mobile App - Meeting Chat - Close chat";

    // screen share
    public static final String MEETING_SHARE_SCREEN_START = "Mobile App - Screen share - Tap Share Screen";
    public static final String MEETING_SHARE_SCREEN_ACCEPTED = "Mobile App - Screen share - Tap Start Now Capturing";
    public static final String MEETING_SHARE_SCREEN_STOP_PANEL = "Mobile App - Screen share - Tap Stop Screen Sharing in Media panel";
    public static final String MEETING_SHARE_SCREEN_STOP_OVERLAY = "Mobile App - Screen share - Tap Stop Screen Sharing in Widget";
    /**
     * Stopping a share has three labels by source, media panel, widget and on screen, while
     * MEETING_SHARE_SCREEN_ACCEPTED's text is a 'Start Now Capturing' tap, separate from the first
     * Share Screen tap.
     */
    public static final String MEETING_SHARE_SCREEN_STOP_VIEW = "Mobile App - Screen share - Tap Stop Screen Sharing on screen";

    // meeting-video grid screen
    public static final String MEETING_VIDEOGRID_CHANGE_PAGE = "Mobile App - Meeting Videogrid - Tap Change page";
    public static final String MEETING_VIDEOGRID_SWITCH_TO_AT = "Mobile App - Meeting Videogrid - Tap Switch to Active Talker";
    /**
     * MEETING_VIDEOGRID_SWITCH_TO_AT is a tap, while this value says 'Autochange', a switch made
     * without one.
     */
    public static final String MEETING_VIDEOGRID_FORCED_ACTIVE_TALKER = "Mobile App - Meeting Videogrid - Autochange to Active Talker";
    public static final String MEETING_VIDEOGRID_SWITCH_TO_GRID = "Mobile App - Meeting Videogrid - Tap Switch to Grid";
    public static final String MEETING_VIDEOGRID_SWITCH_TO_DRIVING_MODE = "Mobile App - Meeting Videogrid - Tap Switch to Driving mode";

    public static final String MEETING_DRAG_VIDEO_PREVIEW = "Mobile App - Meeting Videogrid - Drag Camera Preview";

    // meeting-backdrop screen
    public static final String MEETING_CLOSE_BACKDROP = "Mobile App - Backdrop - Close";

    /**
     * Listed after the backdrop heading, but its value uses the 'Meeting Settings' area, so by
     * value it groups with the labels below.
     */
    public static final String MEETING_EDIT_TITLE = "Mobile App - Meeting Settings - Edit title";

    // meeting-settings screen
    public static final String MEETING_SETTINGS_NAVIGATE_FROM_MENU = "Mobile App - Meeting Settings - Tap Meeting Settings in More menu";
    public static final String MEETING_SETTINGS_LOCK = "Mobile App - Meeting Settings - Lock meeting";
    /**
     * Unlocking also has MEETING_UNLOCK_MEETING_TOOLBAR, whose text says 'Tap Unlock Meeting in
     * Toolbar'; this one names Meeting Settings.
     */
    public static final String MEETING_SETTINGS_UNLOCK = "Mobile App - Meeting Settings - Unlock meeting";
    /**
     * The Toggle labels use one name for both directions, unlike the Lock and Unlock pair above;
     * AnalyticsParameter defines TOGGLE_STATE with TOGGLE_ON and TOGGLE_OFF for telling on from
     * off.
     */
    public static final String MEETING_TOGGLE_AUTO_LOCK = "Mobile App - Meeting Settings - Toggle Auto-lock Meeting";
    public static final String MEETING_TOGGLE_SHARE_SCREENS = "Mobile App - Meeting Settings - Toggle Allow Attendees to Share their screens";
    public static final String MEETING_TOGGLE_TURN_ON_WEBCAMS = "Mobile App - Meeting Settings - Toggle Allow Attendees to Turn on Webcams";
    public static final String MEETING_TOGGLE_UNMUTE_MICROPHONES = "Mobile App - Meeting Settings - Toggle Allow Attendees to Unmute Microphones";
    public static final String MEETING_TOGGLE_MUTE_OTHERS = "Mobile App - Meeting Settings - Toggle Allow Attendees to Mute Others";
    public static final String MEETING_TOGGLE_BLUR = "Mobile App - Meeting Settings - Toggle Blur";
    public static final String MEETING_SETTINGS_SHARE_INFO = "Mobile App - Meeting Settings - Tap Share Meeting Info";
    public static final String MEETING_SETTINGS_COPY_INFO = "Mobile App - Meeting Settings - Tap Copy Meeting Info";
    public static final String MEETING_SET_MICROPHONE_VOLUME = "Mobile App - Meeting Settings - Set Microphone Volume";

    // annotation
    public static final String MEETING_ANNOTATION_ENABLE = "Mobile App - Annotation tool - Enable annotation";
    public static final String MEETING_ANNOTATION_DISABLE = "Mobile App - Annotation tool - Disable annotation";
    /**
     * The chosen colour is not part of the label; AnalyticsParameter defines a COLOR key.
     */
    public static final String MEETING_ANNOTATION_COLOR_CHANGE = "Mobile App - Annotation tool - Tap on different color";

    // lobby - waiting room
    public static final String LOBBY_CLOSE = "Mobile App - Lobby - Close Lobby";
    /**
     * By their wording, values ending in 'Shown' record a view appearing, not a tap;
     * AnalyticsScreen keeps related screen keys such as LOBBY_MEETING_NOT_STARTED_SCREEN.
     */
    public static final String LOBBY_JOIN_REQUEST_SENT = "Mobile App - Lobby - Join Request Sent Shown";
    public static final String LOBBY_MEETING_NOT_STARTED = "Mobile App - Lobby - Meeting Not Started Shown";
    public static final String LOBBY_JOIN_PRESSED = "Mobile App - Lobby - Press Join Meeting on Meeting Started";

    // e2ee
    public static final String E2EE_OPEN_E2EE_FROM_MEETING_SETTINGS = "Mobile App - End-to-end encryption - Open E2EE in Meeting settings";
    public static final String E2EE_TOOLBAR_ATTENDEE_INFO = "Mobile App - End-to-end encryption - Open E2EE Attendee Alert in Toolbar";

    // dialog
    public static final String E2EE_CREATE_KEY_FROM_ENTER_KEY = "Mobile App - End-to-end encryption - Tap Apply on E2EE Modal Create Key";
    /**
     * Each E2EE value names its modal ('Modal Create Key', 'Modal Enabled', 'Modal Enable Info',
     * 'Info'), so share and copy exist twice: the _FROM_SUCCESS pair for the Enabled modal and the
     * _FROM_DISABLE_DIALOG pair for the Info view.
     */
    public static final String E2EE_SHARE_KEY_FROM_SUCCESS = "Mobile App - End-to-end encryption - Tap Share on E2EE Modal Enabled";
    public static final String E2EE_COPY_KEY_FROM_SUCCESS = "Mobile App - End-to-end encryption - Tap Copy on E2EE Modal Enabled";
    public static final String E2EE_ENABLE_FROM_INFO_DIALOG = "Mobile App - End-to-end encryption - Tap Enable on E2EE Modal Enable Info";
    public static final String E2EE_DISABLE_FROM_DISABLE_DIALOG = "Mobile App - End-to-end encryption - Tap Disable on E2EE Info";
    /**
     * Its text is 'Open E2EE Info', the same view whose Disable, Share and Copy taps are the
     * _FROM_DISABLE_DIALOG labels.
     */
    public static final String E2EE_OPEN_DISABLE_DIALOG = "Mobile App - End-to-end encryption - Open E2EE Info";
    public static final String E2EE_SHARE_KEY_FROM_DISABLE_DIALOG = "Mobile App - End-to-end encryption - Tap Share on E2EE Info";
    public static final String E2EE_COPY_KEY_FROM_DISABLE_DIALOG = "Mobile App - End-to-end encryption - Tap Copy on E2EE Info";

    // driving mode
    public static final String DRIVING_MODE_PRESS_UNMUTE = "Mobile App - Driving mode - Press to Unmute";
    /**
     * Unmute has two labels here, Press to Unmute above and Tap to Unmute below, differing only by
     * Press versus Tap; mute has only the tap form.
     */
    public static final String DRIVING_MODE_TAP_MUTE = "Mobile App - Driving mode - Tap to Mute";
    public static final String DRIVING_MODE_TAP_UNMUTE = "Mobile App - Driving mode - Tap to Unmute";
    public static final String DRIVING_MODE_SWITCH_AUDIO_DEVICE = "Mobile App - Driving mode - Tap Switch Audio Device";

    // meeting-notes screen
    public static final String MEETING_NOTES_SWITCH_TO_HOST_ONLY = "Mobile App - Meeting Notes - Tap Switch to Host Only";
    public static final String MEETING_NOTES_SWITCH_TO_ALL_ATTENDEES = "Mobile App - Meeting Notes - Tap Switch to All Meeting Attendees";

    // meeting-modes
    public static final String MEETING_TURN_OFF_ALL_VIDEOS_FROM_BATTERY_DIALOG = "Mobile App - Meeting Modes - Tap Turn Off all Videos in Battery Low Dialog";
    public static final String MEETING_CANCEL_BATTERY_DIALOG = "Mobile App - Meeting Modes - Tap Cancel Battery Low Dialog";
    /**
     * Worded as a panel being shown, like the lobby 'Shown' labels, rather than as a tap.
     */
    public static final String MEETING_POOR_CONNECTION_PANEL = "Mobile App - Meeting Modes - Poor Connection Panel shown";
    /**
     * Turning off all videos has two labels, from the battery-low dialog and from the More menu;
     * neither is MEETING_DISABLE_VIDEO, whose text says only 'Disable Video'.
     */
    public static final String MEETING_DISABLE_VIDEO_FROM_MENU = "Mobile App - Meeting Modes - Tap Turn Off all Videos in More Menu";

    /**
     * Empty and private, since there is no instance state; only the INSTANCE initializer above
     * calls it.
     */
    private AnalyticsEvent() {}
}
