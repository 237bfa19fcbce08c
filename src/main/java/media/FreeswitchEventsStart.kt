package media

internal class FreeswitchEventsStart(
    private val manager: MediaManager,
) {
    suspend operator fun invoke(value: String) {
        // Devices are initialised before the FreeSWITCH state is set to true.
        manager.initDevices()
        manager.freeSwitchState.value = true
    }
}
