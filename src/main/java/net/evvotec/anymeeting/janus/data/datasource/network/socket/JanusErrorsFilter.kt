/*
 * Accepts only messages whose c()?.a() is among codes; a null never matches.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import socketfilter.JanusFilter

internal class JanusErrorsFilter(private val codes: List<Int>) : JanusFilter(
    filter = {
        codes.contains(it.c()?.a())
    }
)
