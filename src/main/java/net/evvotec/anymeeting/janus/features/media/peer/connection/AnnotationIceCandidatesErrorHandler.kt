package net.evvotec.anymeeting.janus.features.media.peer.connection

// Rethrows the error when no handler is given.
internal suspend fun Throwable.handleAnnotationIceCandidatesError(
    onError: (suspend (Throwable) -> Unit)?
) = onError?.invoke(this) ?: throw this
