package net.evvotec.anymeeting.meeting.domain.hardware

/** The kinds of audio output a meeting can route to. */
enum class AudioDeviceType {
    HANDSET,
    SPEAKER,
    HEADPHONES,
    BLUETOOTH
}
