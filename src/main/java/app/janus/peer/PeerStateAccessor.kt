/*
 * Returns whatever the peer's getVideoRoomIdFlow gives, typed as Any?.
 */
package app.janus.peer

internal class PeerStateAccessor(private val peer: PeerConnectionSip) : () -> Any? {
    override fun invoke(): Any? {
        return peer.getVideoRoomIdFlow()
    }
}
