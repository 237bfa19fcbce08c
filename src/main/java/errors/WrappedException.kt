/*
 * Wraps a throwable; with no message given, Exception uses the cause's toString() as the message.
 */
package errors

class WrappedException(cause: Throwable) : Exception(cause)
