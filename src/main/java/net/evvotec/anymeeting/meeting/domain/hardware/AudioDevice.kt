/*
 * Serializable audio device made of a type plus a nullable id and name; toString shows only the
 * type.
 */
package net.evvotec.anymeeting.meeting.domain.hardware

import java.io.Serializable

data class AudioDevice(
    val type: AudioDeviceType,
    val id: String?,
    val name: String?
) : Serializable {
    override fun toString(): String {
        return type.toString()
    }
}
