/*
 * Handles a flow failure by telling the mapper about a configuration error; the throwable is not
 * used and nothing is emitted.
 */
package net.evvotec.anymeeting.janus.features.analytics

import a9.BelmeVanEventMapper
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveConfigurationErrorHandler<T> : suspend (FlowCollector<T>, Throwable) -> Unit {

    override suspend fun invoke(flowCollector: FlowCollector<T>, th: Throwable) {
        BelmeVanEventMapper.onConfigurationError()
    }
}
