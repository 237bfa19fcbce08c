/*
 * Lists the three states of the annotation feature that the meeting announces.
 */
package app.meeting.notification

/**
 * The state of the annotation the meeting announces: started, suspended, or not supported on
 * this device.
 */
enum class ConnectionState {
    STARTED,
    SUSPENDED,
    NOT_SUPPORTED
}
