package net.evvotec.anymeeting.janus.features.media.video

import media.CameraInfo

// A new publisher session is created when the camera changes or none exists yet.
private fun VideoOutManager.updatePublisherSession(previous: CameraInfo?, current: CameraInfo) {
    // If the camera is the same, a missing session still forces creation.
    if (previous?.cameraId() != current.cameraId() || publisherSession.value == null) {
        publisherSession.value = connectionFactory.create()
    }
}
