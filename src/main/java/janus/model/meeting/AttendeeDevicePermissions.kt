package janus.model.meeting

import kotlinx.serialization.Serializable

/** Payload of "attendee-device-permissions-updated". */
@Serializable
data class AttendeeDevicePermissions(val devicePermissions: DevicePermissions, val devices: Devices)
