/*
 * Does nothing when invoked; a callback taking no arguments and returning Unit.
 */
package net.evvotec.anymeeting.janus.util

internal object AwaitCloseWithTimeoutAction : () -> Unit {
    override fun invoke() {
        /* no-op */
    }
}
