package janus.model.meeting

import kotlinx.serialization.Serializable

/** The device permissions an attendee reports (devicePermissions in attendee and reconnect payloads). */
@Serializable
class DevicePermissions
