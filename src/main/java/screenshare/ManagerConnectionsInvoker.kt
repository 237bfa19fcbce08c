/*
 * Wraps the manager's encoder settings as a function that reads the property again on each call.
 */
package screenshare

internal class ManagerConnectionsInvoker(
    private val manager: ScreenShareOutManager,
) : () -> EncoderSettings? {
    override fun invoke(): EncoderSettings? {
        return manager.encoderSettings
    }
}
