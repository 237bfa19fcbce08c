/*
 * Blurs a video frame's background. It blurs the segmentation bitmap with RenderScript, then draws
 * the alpha mask, the blurred bitmap and the frame into a GL framebuffer, and wraps that texture
 * as a new VideoFrame. The RenderScript allocations persist across calls and are reused while the
 * bitmap size stays the same. Call release when finished.
 */
package video.blur

import am.webrtc.TextureBufferImpl
import am.webrtc.VideoFrame
import am.webrtc.YuvConverter
import android.content.Context
import android.graphics.Matrix
import android.os.Handler
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import app.blend.AlphaMaskRenderer
import app.blend.GlTextureFrameBuffer
import app.portrait.SegmentationResult

internal class BlurFrameProcessor(context: Context) {

    private val renderScript: RenderScript = RenderScript.create(context)
    private val blurScript: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
        setRadius(BLUR_RADIUS)
    }
    private val metadataWriter = AlphaMaskRenderer()

    private val yuvConverter = YuvConverter()
    private val textureHelper = GlTextureFrameBuffer()

    private var inputAllocation: Allocation? = null
    private var outputAllocation: Allocation? = null

    @Suppress("ReturnCount")
    fun blurFrame(frame: VideoFrame, cachedFrame: SegmentationResult?, handler: Handler?): VideoFrame? {
        val mask = cachedFrame?.result
        // Returns null, meaning no blurred frame, when the result, its mask or the handler is
        // missing, or when the mask is empty.
        if (cachedFrame == null || mask.isNullOrEmpty() || handler == null) {
            return null
        }

        val inputBitmap = cachedFrame.bitmap
        val rsInputAllocation = inputAllocation
        // Allocations are recreated only when the bitmap size changes.
        if (rsInputAllocation == null || rsInputAllocation.bytesSize != inputBitmap.byteCount ||
            rsInputAllocation.type.x != inputBitmap.width || rsInputAllocation.type.y != inputBitmap.height
        ) {
            // Old allocations are destroyed before replacement so their native memory is freed.
            inputAllocation?.destroy()
            outputAllocation?.destroy()
            val newAllocation = Allocation.createFromBitmap(renderScript, inputBitmap).also {
                inputAllocation = it
            }
            // The output allocation copies the input's type, so the blur writes into a buffer of
            // identical size and format.
            outputAllocation = Allocation.createTyped(renderScript, newAllocation?.type)
        } else {
            // When the size is unchanged, only the new pixels are copied into the existing
            // allocation.
            rsInputAllocation.copyFrom(inputBitmap)
        }
        // Both branches leave both allocations set, so these assertions hold.
        val inputRsAllocation = inputAllocation!!
        val outputRsAllocation = outputAllocation!!

        blurScript.setInput(inputRsAllocation)
        blurScript.forEach(outputRsAllocation)
        // The blurred result overwrites the segmentation result's own bitmap, which then becomes
        // the background.
        outputRsAllocation.copyTo(inputBitmap)

        // The framebuffer is sized to the frame's rotated dimensions, so the output matches the
        // displayed orientation.
        textureHelper.setSize(frame.rotatedWidth, frame.rotatedHeight)
        textureHelper.bind()

        metadataWriter.uploadAlphaMask(
            maskData = cachedFrame.result,
            maskWidth = cachedFrame.width,
            maskHeight = cachedFrame.height
        )
        metadataWriter.uploadBackground(inputBitmap)
        metadataWriter.drawFrame(frame)

        // The framebuffer's texture becomes the output buffer: RGB type, identity matrix, the
        // caller's handler and an empty release callback.
        val videoBuffer = textureHelper.textureId

        val outputBuffer = TextureBufferImpl(
            frame.rotatedWidth,
            frame.rotatedHeight,
            VideoFrame.TextureBuffer.Type.RGB,
            videoBuffer,
            Matrix(),
            handler,
            yuvConverter,
            {}
        )
        // Rotation is passed as 0 with the rotated width and height, and the input timestamp is
        // kept.
        return VideoFrame(outputBuffer, 0, frame.timestampNs)
    }

    /**
     * Frees the GL framebuffer, the renderer, the RenderScript objects and any allocations;
     * blurFrame must not be called afterward.
     */
    fun release() {
        textureHelper.release()
        metadataWriter.release()
        blurScript.destroy()
        renderScript.destroy()
        inputAllocation?.destroy()
        outputAllocation?.destroy()
    }

    private companion object {
        /**
         * ScriptIntrinsicBlur accepts radii greater than 0 and up to 25.
         */
        const val BLUR_RADIUS = 12f
    }
}
