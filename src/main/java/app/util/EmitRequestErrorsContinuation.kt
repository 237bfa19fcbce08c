/*
 * Logs any error thrown upstream and publishes it to a shared error flow, after which the returned
 * flow completes without rethrowing.
 */
package app.util

import errors.RequestException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import net.evvotec.logger.AppLogger

internal fun <T> Flow<T>.emitRequestErrors(
    errors: MutableSharedFlow<RequestException>,
    errorCode: Int,
    logger: AppLogger?
): Flow<T> = catch { error ->
    logger?.w(null, error)
    // An error that is already a RequestException is emitted unchanged, and any other error is
    // wrapped with errorCode.
    errors.emit(error as? RequestException ?: RequestException(errorCode, error))
}
