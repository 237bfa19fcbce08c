package app.janus.listeners

/** The audio manager's interface under the name some callers use. */
typealias IAudioManager = AudioManager2
