/*
 * Swaps the command-observing job held in a shared reference.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal class ObserveCommandsStarter(private val jobRef: Ref.ObjectRef<Job?>) {
    operator fun invoke(job: Job) {
        // The old job is cancelled first, then the new one is started and stored.
        jobRef.element?.cancel()
        job.start()
        jobRef.element = job
    }
}
