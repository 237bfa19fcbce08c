/*
 * Immutable debug overlay state; copyWithOpened rebuilds it with only isOpened changed, just as
 * copy(isOpened = opened) would.
 */
package app.ui.model

data class DebugOverlayData(
    val isEnabled: Boolean,
    val isOpened: Boolean,
    val text: String?,
) {
    companion object {
        fun copyWithOpened(data: DebugOverlayData, opened: Boolean): DebugOverlayData {
            return DebugOverlayData(
                data.isEnabled,
                opened,
                data.text,
            )
        }
    }
}
