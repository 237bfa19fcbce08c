/*
 * Exposes the publisher connection only while enabled; when disabled it returns null, and callers
 * see no publisher even if one exists.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher

internal fun observePublisherConnection(publisher: PeerConnectionPublisher?, enabled: Boolean): PeerConnectionPublisher? =
    if (!(enabled)) null else publisher
