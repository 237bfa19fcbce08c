/*
 * Each get makes a new AudioRouteManager, returned typed as MeetingMessageStore. It takes the
 * audio stream manager, the Bluetooth helper, the platform AudioManager and the media mapper,
 * asked in that order. The class is internal, so only its own module can build it.
 */
package stores

import android.media.AudioManager
import app.chat.emoji.MediaService
import app.meeting.repository.AudioRouteManager
import app.meeting.state.MeetingMessageStore
import hardware.AudioStreamManager
import javax.inject.Provider
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil

/**
 * Builds the meeting's audio route store (AudioRouteManager).
 */
internal class SessionData_Factory(
    private val audioStreamManagerProvider: Provider<AudioStreamManager>,
    private val bluetoothUtilProvider: Provider<BluetoothUtil>,
    private val audioManagerProvider: Provider<AudioManager>,
    private val mapperProvider: Provider<MediaService>
) : Provider<MeetingMessageStore> {
    override fun get(): MeetingMessageStore = AudioRouteManager(
        audioStreamManagerProvider.get(), bluetoothUtilProvider.get(), audioManagerProvider.get(), mapperProvider.get()
    )
}
