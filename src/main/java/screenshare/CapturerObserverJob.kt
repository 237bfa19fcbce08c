/*
 * Finishes any pending share request with null and clears it, ignoring the collector and cause.
 */
package screenshare

import kotlinx.coroutines.flow.FlowCollector

private class CapturerObserverJob(
    private val manager: ScreenShareOutManager
) {
    suspend operator fun invoke(collector: FlowCollector<*>, unused: Throwable?) {
        manager.shareRequest.value?.finish(null)
        manager.shareRequest.value = null
    }
}
