package core.model

/**
 * The audio route kinds, under the name the meeting's UI code imports.
 */
typealias AudioDeviceType = net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
