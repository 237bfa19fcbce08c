/*
 * Releases the given renderer with a null argument; a null renderer is skipped.
 */
package net.evvotec.anymeeting.janus.features.media.video

import capture.VideoRenderer

private suspend fun observeCapturerRelease(renderer: VideoRenderer?) {
    renderer?.release(null)
}
