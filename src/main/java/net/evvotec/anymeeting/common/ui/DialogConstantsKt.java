/*
 * Holds the string keys used for dialog arguments and dialog tags, plus a request key. Every
 * member is a public static final String literal, so each one is a compile-time constant.
 */
package net.evvotec.anymeeting.common.ui;

/**
 * Because these are compile-time constants, referencing classes copy the literal in, and a changed
 * value takes effect elsewhere only after those classes are recompiled.
 */
public final class DialogConstantsKt {
    /**
     * ARG_DIALOG_ACTION and ARG_DIALOG_TAG are key names, not dialog tags themselves, which sets
     * them apart from the DIALOG_ values.
     */
    public static final String ARG_DIALOG_ACTION = "dialog_action";
    public static final String ARG_DIALOG_TAG = "dialog_tag";
    /**
     * The values are all distinct, and they must stay so: two tags sharing a string could not be
     * told apart when matched by value.
     */
    public static final String DIALOG_BATTERY_LOW = "dialog_battery_low";
    public static final String DIALOG_CELLULAR_CHOOSER = "dialog_cellular_chooser";
    public static final String DIALOG_CHAT_NOT_ALLOWED = "dialog_chat_not_allowed";
    public static final String DIALOG_CHAT_NOT_AVAILABLE_IN_E2EE_MODE = "dialog_chat_not_available_in_e2ee_mode";
    public static final String DIALOG_CLEAR_CHAT = "dialog_clear_chat";
    /**
     * Not every value carries the dialog_ prefix: this one and the denoise and video quality
     * chooser values omit it, so a prefix test would miss them.
     */
    public static final String DIALOG_CODEC_CHOOSER = "codec_chooser";
    public static final String DIALOG_CONFIRM_KICK = "dialog_confirm_kick";
    public static final String DIALOG_CONFIRM_MUTE = "dialog_confirm_mute";
    public static final String DIALOG_CONTINUE_RECORDING = "dialog_continue_recording";
    public static final String DIALOG_DECLINE_ALL_JOIN_REQUESTS = "dialog_decline_all_join_requests";
    public static final String DIALOG_DENOISE_CHOOSER = "denoise_chooser";
    public static final String DIALOG_DISABLE_E2EE = "dialog_disable_e2ee";
    public static final String DIALOG_DISABLE_E2EE_NOT_ALLOWED = "dialog_disable_e2ee_not_allowed";
    public static final String DIALOG_DISCARD_SCHEDULE = "dialog_discard_schedule";
    public static final String DIALOG_DISCONNECT_CALENDAR = "dialog_disconnect_calendar";
    public static final String DIALOG_DURATION = "dialog_duration";
    public static final String DIALOG_EDIT_TITLE = "dialog_edit_title";
    /**
     * The value spells screen_share where the name has SCREENSHARE, so the value is not simply the
     * name in lower case.
     */
    public static final String DIALOG_ENABLE_SCREENSHARE_IN_LOW_BANDWIDTH = "dialog_enable_screen_share_in_low_bandwidth";
    public static final String DIALOG_END_MEETING_HOST_RE_CONFIRM = "dialog_end_meeting_host_re_confirm";
    /**
     * The value reads enable rather than enter_key, so search by constant, not by its text.
     */
    public static final String DIALOG_ENTER_KEY_E2EE = "dialog_enable_e2ee";
    public static final String DIALOG_INFO_E2EE = "dialog_info_e2ee";
    public static final String DIALOG_JOIN_LOCKED = "dialog_join_locked";
    public static final String DIALOG_JOIN_REQUEST_MESSAGE = "dialog_join_request_message";
    public static final String DIALOG_LEAVE_MEETING = "dialog_leave_meeting";
    public static final String DIALOG_LEAVE_MEETING_HOST = "dialog_leave_meeting_host";
    public static final String DIALOG_MEETING_ENDING = "dialog_meeting_ending";
    public static final String DIALOG_MEETING_ERROR = "dialog_meeting_error";
    public static final String DIALOG_MEETING_SECURED = "dialog_meeting_secured";
    public static final String DIALOG_MUTE_ALL_CONFIRMATION = "dialog_mute_all_confirmation";
    public static final String DIALOG_NOTES_NOT_ALLOWED = "dialog_notes_not_allowed";
    public static final String DIALOG_NOTES_NOT_AVAILABLE_IN_E2EE_MODE = "dialog_notes_not_available_in_e2ee_mode";
    public static final String DIALOG_RECORDING_WARNING = "dialog_recording_warning";
    /**
     * Despite its name this is a String key, not an integer request code.
     */
    public static final String DIALOG_REQUEST_CODE = "app_dialog";
    public static final String DIALOG_SCHEDULE_TABLET = "dialog_schedule_tablet";
    public static final String DIALOG_SCREEN_SHARE_ADD = "dialog_screen_share_add";
    public static final String DIALOG_SCREEN_SHARE_INTERRUPT = "dialog_screen_share_interrupt";
    public static final String DIALOG_START_RECORDING = "dialog_start_recording";
    public static final String DIALOG_STOP_RECORDING_CONFIRMATION = "dialog_stop_recording_confirmation";
    public static final String DIALOG_UNMUTE_NOT_ALLOWED = "dialog_unmute_not_allowed";
    /**
     * The value adds and_camera beyond what the constant name says.
     */
    public static final String DIALOG_VIDEO_ENABLE = "dialog_video_and_camera_enable";
    public static final String DIALOG_VIDEO_NOT_ALLOWED = "dialog_video_not_allowed";
    public static final String DIALOG_VIDEO_QUALITY_CHOOSER = "video_quality_chooser";
    public static final String DIALOG_WIFI_CHOOSER = "dialog_wifi_chooser";
    /**
     * The only upper-case value, and it is identical to its own name.
     */
    public static final String KEY_ATTENDEE_ID = "KEY_ATTENDEE_ID";
    /**
     * The value edit_text lacks the KEY_ prefix that its constant name carries.
     */
    public static final String KEY_EDIT_TEXT = "edit_text";
}
