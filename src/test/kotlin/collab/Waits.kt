/*
 * Blocking waits for threads that do not pump the main looper: one polls a condition, the other
 * collects a flow, and each is bounded by 15 s.
 */
package collab

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Waits on this thread until [condition] holds (15 s at most): the stand-ins answer on their own threads. Returns whether it holds. */
fun until(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 15_000
    // Polls every 20 ms until the condition holds or the 15 s deadline passes.
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    // The condition is checked once more and that answer is returned; unlike waitOnMain, this does
    // not fail the test itself.
    return condition()
}

/** The flow's first value that [predicate] takes, waited for on this thread (15 s at most). */
fun <T> Flow<T>.await(predicate: (T) -> Boolean): T = runBlocking { withTimeout(15_000) { first(predicate) } }
