/*
 * Emits a null ending reason and ignores the event string it is given.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

private suspend fun SocketConnectionImpl.emitEndingReason(event: String) {
    endingReasons.emit(null)
}
