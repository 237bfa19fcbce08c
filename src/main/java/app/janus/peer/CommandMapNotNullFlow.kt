/*
 * Maps each source value to a job with a suspending transform and emits only the non-null jobs, in
 * source order.
 */
package app.janus.peer

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommandMapNotNullFlow<T>(
   private val source: Flow<T>,
   private val transform: suspend (T) -> Job?
) : Flow<Job> {
   override suspend fun collect(collector: FlowCollector<Job>) {
      // The transform runs inside collection, one value at a time, so a slow transform holds back
      // later values.
      source.collect { value ->
         val job = transform(value)
         // Values mapped to null are skipped.
         if (job != null) {
            collector.emit(job)
         }
      }
   }
}
