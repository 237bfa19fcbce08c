/*
 * A predicate matching messages whose f() equals handleId and whose d() is the fixed type
 * "slowlink"; both must hold.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import janus.JanusMessage

internal class JanusHandleIdFilterFunction(
    private val handleId: Long,
) : (JanusMessage) -> Boolean {

    private val messageType = "slowlink"

    override fun invoke(input: JanusMessage): Boolean {
        return input.f() == handleId &&
                input.d() == messageType
    }
}
