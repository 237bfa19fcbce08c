package audio

/** The audio manager's interface under the name its callers in this package use. */
typealias IAudioManager = app.janus.listeners.AudioManager2
