/*
 * Adapts a BackdropContainerLayout's swipe switch to a (Boolean) -> Unit callback, so a
 * top-reached signal can turn swiping on or off.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.backdrop

internal class BackdropVisibilityCallback(
    private val layout: BackdropContainerLayout
) : (Boolean) -> Unit {

    override fun invoke(isEnabled: Boolean) {
        layout.setSwipeEnabled(isEnabled)
    }
}
