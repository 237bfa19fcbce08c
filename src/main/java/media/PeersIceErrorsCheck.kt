/*
 * Resets the device controller when an observed ICE error count equals three.
 */
package media

internal class PeersIceErrorsCheck(
    private val count: Int,
    private val manager: MediaManager,
) {
    operator fun invoke() {
        // Only exactly 3 triggers the reset, so later higher counts do not reset again.
        if (count == 3) {
            manager.getDeviceController().reset()
        }
    }
}
