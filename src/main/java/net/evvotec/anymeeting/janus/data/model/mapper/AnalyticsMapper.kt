/*
 * Turns a peer connection into a flow of analytics PeerInfo records, picking the record type from
 * the peer's subtype and emitting a record only when the peer's state changes.
 */
@file:JvmName("AnalyticsMapper")

package net.evvotec.anymeeting.janus.data.model.mapper

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionBase
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSip
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

fun mapPeerInfo(peer: PeerConnectionBase): Flow<PeerInfo> {
    // Subtypes are tested in order, so PeerConnectionSip wins if a peer matches more than one; a
    // screen share decides the outgoing or incoming variant, and any other subtype yields an empty
    // flow.
    val type = when (peer) {
        is PeerConnectionSip -> PeerInfo.Type.AUDIO
        is PeerConnectionPublisher -> if (peer.hasScreenShare) PeerInfo.Type.SCREENSHARE_OUT else PeerInfo.Type.VIDEO_OUT
        is PeerConnectionSubscriber -> if (peer.config.screenShare != null) PeerInfo.Type.SCREENSHARE_IN else PeerInfo.Type.VIDEO_IN
        else -> null
    } ?: return emptyFlow()

    // hashCode ties records to one peer; equal consecutive states are dropped.
    return peer.peerState
        .map { state -> PeerInfo(type, state, peer.hashCode()) }
        .distinctUntilChanged { old, new -> old.state == new.state }
}
