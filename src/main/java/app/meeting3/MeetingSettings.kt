/*
 * Mutable settings record where every field has a default, so Kotlin also generates a no-argument
 * constructor; Gson reads and writes it by field.
 */
package app.meeting3

import app.call.media.BackgroundEffect
import app.call.media.VideoQuality
import com.google.gson.annotations.SerializedName

data class MeetingSettings(
    @SerializedName("startWithSpeaker")
    var startWithSpeaker : Boolean = true,
    @SerializedName("micMute")
    var micMute : Boolean  =  false,
    @SerializedName("cameraId")
    var cameraId : String? = null,
    var audioMute : Boolean  =  false,
    var enableDSCP : Boolean  =  true,
    var enableHardwareAEC : Boolean = true,
    var iceTransportsRelay : Boolean = false,
    var useHWCodecs : Boolean = true,
    var videoQualityWifi : VideoQuality = VideoQuality.DEFAULT,
    var videoQualityCellular : VideoQuality = VideoQuality.DEFAULT,
    var micVolume : Int = 0,
    var videoFilterType : BackgroundEffect = BackgroundEffect.NONE,
    var playPrompt : Boolean = false,
    var useConnectionService : Boolean = true
)
