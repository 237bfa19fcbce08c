package core.model

/**
 * One camera of the device as the meeting state lists it: its id (name), whether it faces the
 * user (isEnabled) and the label shown for it ("Front", "Back", "Back 2").
 */
data class StatusMessage(
    val name: String?,
    val isEnabled: Boolean,
    val label: String
)
