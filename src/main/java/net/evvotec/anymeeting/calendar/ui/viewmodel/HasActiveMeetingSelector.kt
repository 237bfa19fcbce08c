/*
 * Treats any non-null code, even an empty one, as active.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

internal object HasActiveMeetingSelector : Function1<String?, Boolean> {
    override fun invoke(p1: String?): Boolean = p1 != null
}
