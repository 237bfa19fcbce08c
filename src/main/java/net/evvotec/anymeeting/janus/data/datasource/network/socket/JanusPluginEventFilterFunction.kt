/*
 * A predicate for messages with a null h() and an f() equal to handleId. A null messageType
 * accepts any d(); otherwise d() must match it exactly.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import janus.JanusMessage

internal class JanusPluginEventFilterFunction(
    private val handleId: Long,
    private val messageType: String?,
) : (JanusMessage) -> Boolean {

    override fun invoke(input: JanusMessage): Boolean {
        return input.h() == null &&
                input.f() == handleId &&
                (messageType == null || input.d() == messageType)
    }
}
