package net.evvotec.anymeeting.janus.util

/**
 * Predicate casting its argument to Boolean; non-Boolean input throws ClassCastException.
 */
internal val WhenTrueLambda = { b: Any -> b as Boolean }
