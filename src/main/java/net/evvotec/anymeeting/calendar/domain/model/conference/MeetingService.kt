/*
 * Holds a meeting service's title and optional icon as plain Int values.
 */
package net.evvotec.anymeeting.calendar.domain.model.conference

import java.io.Serializable

data class MeetingService(
    val title: Int,
    val icon: Int?
) : Serializable {
    override fun toString(): String {
        return "MeetingService(title=$title, icon=$icon)"
    }
}
