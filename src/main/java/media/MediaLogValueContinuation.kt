/*
 * Writes a debug log line that joins the fixed message with the received value, which may be null.
 */
package media

internal class MediaLogValueContinuation(
    private val manager: MediaManager,
    private val message: String,
) {
    suspend operator fun invoke(value: Any?) {
        manager.logger.d("$message, value=$value")
    }
}
