package app.meeting2

/**
 * The meeting's recording state as the meeting UI reads it: whether a recording runs and whether
 * the user may start one (the recording option is shown only then).
 */
data class RecordingState(
    private val recording: Boolean = false,
    val canRecord: Boolean = false
) {
    fun isRecording(): Boolean = recording
}
