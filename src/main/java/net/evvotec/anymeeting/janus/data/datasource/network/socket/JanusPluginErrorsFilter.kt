/*
 * Accepts messages with a null h() and an f() equal to handleId, whose c()?.a() is among codes. A
 * missing code rejects the message.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import socketfilter.JanusFilter

internal class JanusPluginErrorsFilter(handleId: Long, vararg codes: Int) : JanusFilter(
    filter = {
        it.h() == null &&
                it.f() == handleId &&
                it.c()?.a()
                    ?.let {
                        codes.contains(it)
                    } == true
    }
)
