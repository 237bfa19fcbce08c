/*
 * Checks each element of a coroutine context against the element with the same key in the
 * collector's collectContext, as a fold step that counts matching elements. A Job is first traced
 * up through scope coroutine parents before it is compared, and a mismatch throws. Any other
 * element that differs returns Int.MIN_VALUE in place of a count.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ScopeCoroutine

internal class FlowInvariantCheck(private val collector: MeetingNetworkManager<*>) : Function2<Int, CoroutineContext.Element, Int> {
    override fun invoke(count: Int, element: CoroutineContext.Element): Int {
        val key = element.key
        val ctx = collector.collectContext[key]
        if (key === Job.Key) {
            ctx as Job?
            var e: Job? = element as Job
            // Walk up through scope coroutines to the job that actually emits
            while (true) {
                if (e == null) {
                    e = null
                    break
                } else if (e === ctx || e !is ScopeCoroutine<*>) {
                    break
                } else {
                    e = e.parentHandle?.parent
                    continue
                }
            }
            // A null or non-scope job that is not ctx means the emission came from another
            // coroutine.
            if (e !== ctx) {
                val message: String = "Flow invariant is violated:\n" +
                        "\t\tEmission from another coroutine is detected.\n" +
                        "\t\tChild of $e, expected child of $ctx.\n" +
                        "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                throw IllegalStateException(message.toString())
            }
            // A Job adds to the count only when collectContext also holds one.
            return if (ctx != null) count + 1 else count
        }
        return if (element !== ctx) Int.MIN_VALUE else count + 1
    }

}
