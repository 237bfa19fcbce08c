package net.evvotec.anymeeting.meeting.domain.hardware

/**
 * The audio route kinds under the name the meeting's hardware code uses.
 */
typealias AudioDeviceType = core.model.AudioDeviceType
