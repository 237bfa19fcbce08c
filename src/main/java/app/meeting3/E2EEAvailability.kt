/*
 * Immutable value pairing an availability flag and a limit-reached flag with a nullable limit.
 */
package app.meeting3

data class E2EEAvailability (
    val isAvailable: Boolean,
    val limit: Int?,
    val isUsersLimitReached: Boolean
)
