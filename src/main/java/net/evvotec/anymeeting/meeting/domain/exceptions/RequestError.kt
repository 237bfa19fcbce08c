/*
 * Exception that tags a failed meeting request with a Type.
 */
package net.evvotec.anymeeting.meeting.domain.exceptions

/**
 * The message is built from the type alone, for example "Meeting error UNKNOWN"; detail and cause
 * are kept separately.
 */
class RequestError(val type: Type, e: Throwable?, val detail: String?) :
    Exception("Meeting error $type", e) {
    enum class Type {
        KEY_VALIDATION,
        PRIVATE_MESSAGE_SEND_FAILED,
        USER_ACTION_FAILED,
        SECURITY_SETTINGS_UPDATE,
        SCREENSHARE_INTERRUPTED_BY_RECORDING,
        ANNOTATION_START_ERROR,
        UNKNOWN
    }
}
