/*
 * Applies single-property attendee updates from events to the manager's source attendees. The
 * event type picks the field, the raw JSON value is decoded into that field's type, and only after
 * a successful, non-null decode is the matching attendee's field set through updateItem. Unknown
 * types are ignored.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.AttendantConnectivity
import attendee.AttendeePartialProperty
import attendee.updateItem
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

class AttendeeStateCollector(
    private val manager: AttendeeManager
) {

    suspend fun handle(event: AttendeePartialProperty) {
        // Each branch decodes before touching state, so a malformed value leaves the attendee
        // unchanged; for example, type "isTalking" with JSON true sets isTalking to true on the
        // attendee whose id equals event.attendantId.
        when (event.type) {
            "isTalking" -> {
                // A missing value makes the result null, which skips the update just as a decode
                // failure does.
                runCatching {
                    event.value?.decodeWith<Boolean>(JsonConfig.defaultJson)
                }
                    .onFailure {
                        // Decode errors are only printed, not rethrown, so one bad event does not
                        // stop later events from being handled.
                        it.printStackTrace()
                    }
                    .getOrNull()
                    ?.let { value ->
                        manager.sourceAttendees.updateItem(
                            predicate = { it.attendantId == event.attendantId },
                            transform = { it.isTalking = value }
                        )
                    }
            }

            "imageURL" -> {
                runCatching {
                    event.value?.decodeWith<String>(JsonConfig.defaultJson)
                }
                    .onFailure {
                        it.printStackTrace()
                    }
                    .getOrNull()
                    ?.let { value ->
                        manager.sourceAttendees.updateItem(
                            predicate = { it.attendantId == event.attendantId },
                            transform = { it.imageURL = value }
                        )
                    }
            }

            "screenName" -> {
                runCatching {
                    event.value?.decodeWith<String>(JsonConfig.defaultJson)
                }
                    .onFailure {
                        it.printStackTrace()
                    }
                    .getOrNull()
                    ?.let { value ->
                        manager.sourceAttendees.updateItem(
                            predicate = { it.attendantId == event.attendantId },
                            transform = { it.screenName = value }
                        )
                    }
            }

            "connectivity" -> {
                runCatching {
                    // Connectivity is decoded as a whole AttendantConnectivity object, using the
                    // same default JSON configuration as the other fields.
                    event.value?.decodeWith<AttendantConnectivity>(JsonConfig.defaultJson)
                }
                    .onFailure {
                        it.printStackTrace()
                    }
                    .getOrNull()
                    ?.let { value ->
                        manager.sourceAttendees.updateItem(
                            predicate = { it.attendantId == event.attendantId },
                            transform = { it.connectivity = value }
                        )
                    }
            }

            else -> Unit
        }
    }

}

// Decodes a property value sent as raw JSON.
private inline fun <reified T> JsonElement.decodeWith(json: Json): T = json.decodeFromJsonElement(this)
