package app.feature.ui

/**
 * One row of the meeting's feature list: isEnabled says the feature is on (or, for the host, asked
 * for), isRequested that this attendee's request waits for the host.
 */
data class FeatureItem(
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
