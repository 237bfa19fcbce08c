package app.janus.flow

/** The outgoing video manager's interface under the name some callers use. */
typealias IVideoOutManager = video.IVideoOutManager
