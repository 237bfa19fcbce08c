package errors

import request.Request2
import util.CollectionUtils

/**
 * A null request prints as "null"; response values are joined by CollectionUtils.arrayToString.
 */
class InvalidResultException(
    request: Request2?,
    vararg response: Any?,
    cause: Throwable?
) : AppException("invalid ${request?.let { it::class.simpleName + " [$it]" }} result ${CollectionUtils.arrayToString(response)}", cause)
