package janus.model.meeting

import kotlinx.serialization.Serializable

/** The broadcast options an attendee reports (broadcastOption in reconnect and admin payloads). */
@Serializable
class BroadcastOptions
