package errors

import messages.Request2

/**
 * A null request prints as "null"; response values are joined by contentToString.
 */
class InvalidResultException(
    request: Request2?,
    vararg response: Any?,
    cause: Throwable?
) : AppException("invalid ${request?.let { it::class.simpleName + " [$it]" }} result ${response.contentToString()}", cause)
