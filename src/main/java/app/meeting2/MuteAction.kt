/*
 * Holds a requester name, resource-text attendee name and action string, all nullable.
 */
package app.meeting2

import app.text2.ResourceText2

data class MuteAction(
    val requesterName: String?,
    val attendeeName: ResourceText2?,
    val action: String?
)
