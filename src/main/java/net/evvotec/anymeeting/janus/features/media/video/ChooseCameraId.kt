/*
 * Picks the override camera id when non-null, otherwise the default.
 */
package net.evvotec.anymeeting.janus.features.media.video

private inline fun chooseCameraId(defaultId: String?, overrideId: String?): String? = overrideId ?: defaultId
