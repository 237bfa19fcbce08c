package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason

// Without an override the default id is only used while nothing is paused;
// an override is only used while every pause reason is screen visibility.
private inline fun resolveCameraConfig(
    defaultId: String?,
    overrideId: String?,
    pauseReasons: Collection<PauseReason>
): String? =
    if (overrideId == null) {
        // A default camera is dropped as soon as any pause reason exists, including an empty
        // default.
        defaultId.takeIf { pauseReasons.isEmpty() }
    } else {
        // An empty reason set also passes, since all() is true on an empty collection.
        overrideId.takeIf { pauseReasons.all { it == PauseReason.SCREEN_VISIBILITY } }
    }
