package app.janus.peer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class CommandObserverStarter(private val activeCommandJob: Ref.ObjectRef<Job?>) {
   suspend operator fun invoke(job: Job) {
      // Only one command job runs at a time: the previous one is cancelled first.
      activeCommandJob.element?.cancel()
      job.start()
      activeCommandJob.element = job
   }
}
