package net.evvotec.anymeeting.janus.features.media.video

import capturers.Capturer
import capturing.CapturerReceiver

// Yields null when there is no receiver to hand the capturer to
internal suspend fun collectCapturer(
    collectOwner: CapturerReceiver?,
    capturer: Capturer
): Unit? = collectOwner?.receive(capturer)
