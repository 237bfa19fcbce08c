/*
 * A snapshot of the call's activity and recording flags; every flag defaults to false.
 */
package app.meeting2

/**
 * The meeting's call status as the meeting screens read it: whether the meeting is running
 * (isActive, the host may then edit the title), whether recording is allowed (the recording option
 * shows only then), and whether it is being recorded.
 */
data class RecordingState(
    val isActive: Boolean = false,
    val canRecord: Boolean = false,
    private val recording: Boolean = false
) {
    /**
     * The recording flag is private, so other code reads it only through this method.
     */
    fun isRecording(): Boolean = recording
}
