/*
 * Request failure tagged with a Type category, with an optional cause and detail; the message
 * names only the type and never includes the detail.
 */
package net.evvotec.anymeeting.janus.data.model.errors

class RequestError(
    val type: Type,
    cause: Throwable? = null,
    val detail: String? = null,
) : Exception("Request error $type", cause) {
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
