/*
 * Base exception with a message and an optional cause; @JvmOverloads gives Java callers a
 * message-only constructor.
 */
package errors

open class AppException @JvmOverloads constructor(msg: String, cause: Throwable? = null) : Exception(msg, cause)
