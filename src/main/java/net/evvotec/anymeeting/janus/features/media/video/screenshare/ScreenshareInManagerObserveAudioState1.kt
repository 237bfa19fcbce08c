/*
 * Sets the audio status only on subscribers whose configured content type is fileshare and leaves
 * all others untouched. The flag becomes a status through AudioStatus.fromEnabled.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.attendee.ContentType
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

/** @see net.evvotec.anymeeting.janus.features.media.video.screenshare.ScreenshareInManager.observeAudioState */
private fun Collection<PeerConnectionSubscriber>.applyFileshareAudio(isEnabled: Boolean) {
  filter { it.config.contentType == ContentType.FILESHARE }.forEach {
    it.setAudioStatus(AudioStatus.fromEnabled(isEnabled))
  }
}
