package net.evvotec.anymeeting.janus.features.media.peer.connection

// Clears the replay cache of the candidate flow.
internal suspend fun resumeIceCandidatesObserver(base: PeerConnectionBase) =
    base.annotationCandidatesSignal.resetReplayCache()
