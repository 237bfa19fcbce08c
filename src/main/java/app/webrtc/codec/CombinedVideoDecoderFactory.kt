/*
 * Builds video decoders from a software factory, a platform software factory used when the first
 * yields none, and a hardware factory, wrapping a software and a hardware decoder in a fallback
 * when both exist. setSoftwareOnly changes which path createDecoder takes, and getSupportedCodecs
 * merges all three codec lists.
 */
package app.webrtc.codec

import am.webrtc.EglBase
import am.webrtc.HardwareVideoDecoderFactory
import am.webrtc.PlatformSoftwareVideoDecoderFactory
import am.webrtc.SoftwareVideoDecoderFactory
import am.webrtc.VideoCodecInfo
import am.webrtc.VideoDecoder
import am.webrtc.VideoDecoderFactory
import am.webrtc.VideoDecoderFallback

class CombinedVideoDecoderFactory(
    eglContext: EglBase.Context
) : VideoDecoderFactory {
    private val hardwareFactory = HardwareVideoDecoderFactory(eglContext)
    private val softwareFactory = SoftwareVideoDecoderFactory()
    private val platformSoftwareFactory = PlatformSoftwareVideoDecoderFactory(eglContext)

    // Switch for support softwareOnly coding.
    private var softwareOnly = false

    override fun createDecoder(codecType: VideoCodecInfo): VideoDecoder? {
        var softwareDecoder = softwareFactory.createDecoder(codecType)
        val hardwareDecoder = hardwareFactory.createDecoder(codecType)
        if (softwareDecoder == null) softwareDecoder = platformSoftwareFactory.createDecoder(codecType)
        // With softwareOnly off, or no software decoder found, hardware is preferred; with it on
        // and a software decoder present, that decoder alone is returned.
        if (!softwareOnly || softwareDecoder == null) {
            return when {
                hardwareDecoder != null && softwareDecoder != null -> {
                    VideoDecoderFallback(softwareDecoder, hardwareDecoder)
                }
                hardwareDecoder != null -> hardwareDecoder
                else -> softwareDecoder
            }
        }
        return softwareDecoder
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        // A linked set keeps first-seen order and skips codecs equal to ones already added.
        val supportedCodecList = linkedSetOf<VideoCodecInfo>()
        supportedCodecList.addAll(softwareFactory.supportedCodecs)
        supportedCodecList.addAll(hardwareFactory.supportedCodecs)
        supportedCodecList.addAll(platformSoftwareFactory.supportedCodecs)
        return supportedCodecList.toTypedArray()
    }

    fun setSoftwareOnly(softwareOnly: Boolean) {
        this.softwareOnly = softwareOnly
    }
}
