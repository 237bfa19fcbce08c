/*
 * Flow body that throws the given exception on collect, so the flow fails without emitting.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorFlowCoroutine(
    private val exception: Exception,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>) {
        throw exception
    }
}
