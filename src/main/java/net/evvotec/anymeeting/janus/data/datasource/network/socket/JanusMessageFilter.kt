/*
 * Accepts only messages whose d() equals the given messageType exactly.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import socketfilter.JanusFilter

internal class JanusMessageFilter(messageType: String) : JanusFilter(
    filter = {
        it.d() == messageType
    }
)
