/*
 * Open base for socket failures; @JvmOverloads lets Java callers leave out the cause.
 */
package net.evvotec.anymeeting.janus.data.model.errors

open class SocketException @JvmOverloads constructor(msg: String, e: Throwable? = null): Exception(msg, e)
