/*
 * Maps a call session to its data channel, returned as Any? for the generic lambda chain.
 */
package app.janus.peer

import rtc.media.CallSession

internal object PeerSelectorLambda : (CallSession) -> Any?{
    override fun invoke(p1: CallSession): Any? {
        return p1.dataChannel()
    }
}
