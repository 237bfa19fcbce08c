/*
 * Forwards each Boolean call to the optional listener; with a null listener, calls are ignored.
 */
package net.evvotec.anymeeting.extensions.ui

internal class AnimateDisappearListener(private val listener: ((Boolean) -> Unit)?) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        listener?.invoke(it)
    }
}
