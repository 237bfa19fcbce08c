package media

internal class FreeswitchEventsStart(
    private val manager: MediaManager,
) {
    suspend operator fun invoke(value: String) {
        // Devices are initialised before the video mute flow is set to true.
        manager.initDevices()
        manager.getVideoMuteFlow().value = true
    }
}
