/*
 * Forwards each PeerConnection.Observer callback, with its arguments unchanged, to the observer
 * given at construction. Every override except onAddTrack is final, so a subclass can step in only
 * when a remote track arrives. If the wrapped observer should still see that track, the subclass
 * has to call super or the delegate itself.
 */
package app.webrtc

import am.webrtc.DataChannel
import am.webrtc.IceCandidate
import am.webrtc.MediaStream
import am.webrtc.PeerConnection
import am.webrtc.PeerConnection.IceConnectionState
import am.webrtc.PeerConnection.IceGatheringState
import am.webrtc.PeerConnection.SignalingState
import am.webrtc.RtpReceiver

open class ObserverDelegate(
    private val delegate: PeerConnection.Observer
) : PeerConnection.Observer {
    final override fun onAddStream(mediaStream: MediaStream) = delegate.onAddStream(mediaStream)
    /**
     * This is the only callback a subclass may override, and by default it passes the receiver and
     * streams through, nulls included.
     */
    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) =
        delegate.onAddTrack(receiver, streams)
    final override fun onDataChannel(channel: DataChannel?) = delegate.onDataChannel(channel)
    final override fun onIceCandidate(candidate: IceCandidate) = delegate.onIceCandidate(candidate)
    final override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) =
        delegate.onIceCandidatesRemoved(candidates)
    final override fun onIceConnectionChange(newState: IceConnectionState?) =
        delegate.onIceConnectionChange(newState)
    final override fun onIceConnectionReceivingChange(isReceiving: Boolean) =
        delegate.onIceConnectionReceivingChange(isReceiving)
    final override fun onIceGatheringChange(newState: IceGatheringState?) =
        delegate.onIceGatheringChange(newState)
    final override fun onRemoveStream(mediaStream: MediaStream?) = delegate.onRemoveStream(mediaStream)
    final override fun onRenegotiationNeeded() = delegate.onRenegotiationNeeded()
    final override fun onSignalingChange(state: SignalingState?) = delegate.onSignalingChange(state)
}
