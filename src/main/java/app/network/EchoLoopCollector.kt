/*
 * True only for a non-null payload whose two echo flags are both true.
 */
package app.network

import janus.event.NodeEventInitialPayload

internal class EchoLoopCollector {

    fun isEchoLoopEnabled(payload: NodeEventInitialPayload?): Boolean {
        return payload?.echoLoopEnabled == true && payload.echoLoopAllowed == true
    }
}
