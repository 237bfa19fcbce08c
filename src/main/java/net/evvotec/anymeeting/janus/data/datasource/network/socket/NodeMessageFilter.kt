/*
 * A NodeFilter accepting only messages whose d() equals messageType.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import socketfilter.NodeFilter

internal class NodeMessageFilter(messageType: String) : NodeFilter(
    filter = {
        it.d() == messageType
    }
)
