package core.model

/**
 * The kinds of audio route a call can use.
 */
enum class AudioDeviceType {
    SPEAKER,
    HANDSET,
    HEADPHONES,
    BLUETOOTH
}
