/*
 * A JanusFilter whose predicate accepts every message, so nothing is excluded.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import socketfilter.JanusFilter

internal class JanusAllEventsFilter : JanusFilter(
    filter = { true }
)
