/*
 * Applies one incoming socket event to the shared attendee state, choosing a matcher and setter
 * pair by the event name. Each branch decodes the event's JSON data to the type it expects and
 * hands the pair to updateWhere on the attendee source only when decoding succeeds.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.serialization.json.decodeFromJsonElement
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.attendee.updateWhere
import model.ConnectivityState
import model.SocketEvent

internal suspend fun AttendeeManager.handleSocketEvent(event: SocketEvent) {
    // Unknown event names have no effect, and null data does nothing in any branch.
    when (event.eventName) {
        "isTalking" -> event.data?.let { data ->
            runCatching {
                JsonParser.getJson().decodeFromJsonElement<Boolean>(data)
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()?.run {
                attendeeSource.updateWhere(IsTalkingMatcher(event), IsTalkingSetter(this))
            }
        }
        "imageURL" -> event.data?.let { data ->
            runCatching {
                JsonParser.getJson().decodeFromJsonElement<String>(data)
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()?.run {
                // Unlike the other branches, this one matches the event's attendeeId against each
                // attendee id.
                attendeeSource.updateWhere(EventAttendeeMatcher(event), ImageUrlSetter(this))
            }
        }
        "screenName" -> event.data?.let { data ->
            runCatching {
                JsonParser.getJson().decodeFromJsonElement<String>(data)
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()?.run {
                attendeeSource.updateWhere(ScreenNameMatcher(event), ScreenNameSetter(this))
            }
        }
        "connectivity" -> event.data?.let { data ->
            runCatching {
                JsonParser.getJson().decodeFromJsonElement<ConnectivityState>(data)
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()?.run {
                attendeeSource.updateWhere(ConnectivityMatcher(event), ConnectivitySetter(this))
            }
        }
    }
}
