/*
 * Reads the state of an RtcDataChannel passed as Any?; any other type throws ClassCastException.
 */
package app.janus.peer

import rtc.media.RtcDataChannel

internal object PeerStateGetter : (Any?) -> Any?{
    override fun invoke(p1: Any?): Any? {
        return (p1 as RtcDataChannel).state
    }
}
