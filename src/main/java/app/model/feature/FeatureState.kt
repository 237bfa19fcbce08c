package app.model.feature

/**
 * A meeting feature as the meeting reports it: whether it is on, and whether an attendee asked
 * for it (AudioSettingsFormatter.toFeatureItem turns it into the list's FeatureItem).
 */
data class FeatureState(
    val id: String,
    val name: String,
    val type: String,
    val value: String?,
    val label: String?,
    val isEnabled: Boolean,
    val isRequested: Boolean,
    val description: String?,
    val order: Int
)
