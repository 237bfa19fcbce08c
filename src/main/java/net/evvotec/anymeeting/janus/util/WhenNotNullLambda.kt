package net.evvotec.anymeeting.janus.util

/**
 * Predicate that is true for any non-null value.
 */
internal val WhenNotNullLambda = { v: Any? -> v != null }
