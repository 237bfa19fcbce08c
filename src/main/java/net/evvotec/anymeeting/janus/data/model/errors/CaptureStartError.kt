/*
 * Wraps an underlying failure in its own exception type, adding no message.
 */
package net.evvotec.anymeeting.janus.data.model.errors

class CaptureStartError(cause: Throwable) : Exception(cause)
