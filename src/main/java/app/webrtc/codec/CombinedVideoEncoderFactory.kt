/*
 * Builds video encoders from a software factory and, unless isSoftwareOnly holds and a software
 * encoder exists, a hardware factory, wrapping both in a fallback encoder when both yield one.
 * getSupportedCodecs merges both factories' codec lists and tolerates missing native libraries.
 */
package app.webrtc.codec

import am.webrtc.EglBase
import am.webrtc.HardwareVideoEncoderFactory
import am.webrtc.SoftwareVideoEncoderFactory
import am.webrtc.VideoCodecInfo
import am.webrtc.VideoEncoder
import am.webrtc.VideoEncoderFactory
import am.webrtc.VideoEncoderFallback

class CombinedVideoEncoderFactory(
    eglContext: EglBase.Context
) : VideoEncoderFactory {

    private val softwareFactory = SoftwareVideoEncoderFactory()
    private val hardwareFactory = HardwareVideoEncoderFactory(eglContext, true, true)

    // Switch for support softwareOnly coding.
    var isSoftwareOnly = false

    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? {
        var softwareEncoder = softwareFactory.createEncoder(info)
        // Example: with isSoftwareOnly on and a software encoder present, the hardware factory is
        // never queried; if no software encoder exists, a hardware one may still be returned, or
        // null.
        if (!isSoftwareOnly || softwareEncoder == null) {
            val hardwareEncoder = hardwareFactory.createEncoder(info)
            if (hardwareEncoder != null && softwareEncoder != null) {
                // Encoder fallback will fall back on software encoder
                // if the platform encoder fails at any point.
                softwareEncoder = VideoEncoderFallback(softwareEncoder, hardwareEncoder)
            } else if (hardwareEncoder != null) {
                softwareEncoder = hardwareEncoder
            }
        }
        return softwareEncoder
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        val supportedCodecList = linkedSetOf<VideoCodecInfo>()
        try {
            supportedCodecList.addAll(softwareFactory.supportedCodecs)
        } catch (e: UnsatisfiedLinkError) {
            // Native software codecs unavailable: advertise VP8 only.
            supportedCodecList.add(VideoCodecInfo("VP8", HashMap()))
        }
        // A link error from the hardware factory is printed and ignored, so the software codecs
        // are still returned.
        try {
            supportedCodecList.addAll(hardwareFactory.supportedCodecs)
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
        return supportedCodecList.toTypedArray()
    }
}
