package backoff

/**
 * Delay before reconnect attempt number [attempt] (0 for the first): 1 s doubled with each
 * attempt, at most 30 s.
 */
fun timerFlow(attempt: Int): Long = minOf(1000L shl minOf(attempt, 5), 30000L)
