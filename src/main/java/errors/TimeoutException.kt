/*
 * Timeout error naming the wait in milliseconds and the request's class and text.
 */
package errors

import messages.Request2

class TimeoutException(
    request: Request2?,
    timeoutMillis: Long
) : AppException("Timeout ${timeoutMillis} ms waiting for ${request?.let { it::class.simpleName + " [$it]" }}")
