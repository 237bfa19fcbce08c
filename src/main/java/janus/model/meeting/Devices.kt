package janus.model.meeting

import kotlinx.serialization.Serializable

/** The devices an attendee reports beside its device permissions. */
@Serializable
class Devices
