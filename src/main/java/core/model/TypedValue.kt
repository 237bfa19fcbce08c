package core.model

/**
 * An audio route the meeting can play through (type, id, name), under the name the meeting's
 * state code imports.
 */
typealias TypedValue = net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
