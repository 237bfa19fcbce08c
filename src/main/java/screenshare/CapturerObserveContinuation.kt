package screenshare

internal class CapturerObserveContinuation(
    private val manager: ScreenShareOutManager
) {

    // The emitted value is not used; every emission just notifies the manager.
    @Suppress("UNUSED_PARAMETER")
    suspend fun invokeSuspend(value: Any?) {
        // Every emission dismisses, whatever its value, including null.
        manager.dismissEvent()
    }
}
