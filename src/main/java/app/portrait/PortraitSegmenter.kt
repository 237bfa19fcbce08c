/*
 * Turns each WebRTC texture frame into a person mask. The OES texture is drawn into a 160 by 160
 * offscreen framebuffer and read back as an RGBA bitmap. That bitmap is normalized and run through
 * a TensorFlow Lite model on the GPU delegate. FrameRateTracker times each inference, and while
 * inference runs slow, later frames reuse the previous mask. release closes the interpreter and GL
 * objects.
 */
package app.portrait

import am.webrtc.GlRectDrawer
import am.webrtc.RendererCommon
import am.webrtc.TextureBufferImpl
import am.webrtc.VideoFrame
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.util.Size
import app.blend.GlTextureFrameBuffer
import image.ImageProcessor
import image.TensorImage
import imageops.TensorOperatorWrapper
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import kotlin.math.ceil
import ops.NormalizeOp
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate
import tensorbuffer.TensorBuffer

internal class PortraitSegmenter (
    context: Context
){

  private class FrameRateTracker {

    /**
     * Ring of the last three inference durations in milliseconds; recordFrame advances the index
     * before writing, so the first write lands in slot 1.
     */
    private val frameTimes = LongArray(3)
    private var index = 0
    private var skipFrames = 0
    private var startTime = 0L

    fun recordFrame() {
      index = (index + 1) % frameTimes.size
      frameTimes[index] = System.currentTimeMillis() - startTime
    }

    // Skips frames in proportion to the average inference time against a 35 fps budget.
    fun shouldSkip(): Boolean {
      if (skipFrames-- > 0) {
        return true
      }
      // E.g. times of 50, 60 and 70 ms average 60 against a 28.57 ms budget, so the estimate 2.1
      // rounds up to 3 and the next two calls return true; the count is capped at ten.
      val estimate = frameTimes.sum().toDouble() / frameTimes.size / (1000.0 / 35)
      skipFrames = (ceil(estimate).toInt() - 1).coerceAtMost(10)
      return false
    }

    fun start() {
      startTime = System.currentTimeMillis()
    }

  }

  private val drawer = GlRectDrawer()
  private val frameRateTracker = FrameRateTracker()
  /**
   * Holds one 160 by 160 RGBA readback, 102400 bytes.
   */
  private val pixelBuffer = ByteBuffer.allocateDirect(160 * 160 * 4)
  private val renderer = GlTextureFrameBuffer()

  private var interpreter: Interpreter? = null
  private var lastResult: SegmentationResult? = null

  init {
    // Model bytes are memory-mapped read-only from the asset's offset and length.
    val assetFd = context.assets.openFd("portraitnet_v37_mobile.tflite")
    val buffer = FileInputStream(assetFd.fileDescriptor).channel
      .map(FileChannel.MapMode.READ_ONLY, assetFd.startOffset, assetFd.declaredLength)
    interpreter = Interpreter(buffer, Interpreter.Options().apply {
      addDelegate(GpuDelegate())
      b()
    })
  }

  fun release() {
    interpreter?.close()
    interpreter = null
    renderer.release()
    drawer.release()
  }

  fun segment(frame: VideoFrame): SegmentationResult? {
    val size = Size(frame.rotatedWidth, frame.rotatedHeight)
    val bitmap = (frame.buffer as? TextureBufferImpl?)?.let {
      val matrix = Matrix(it.transformMatrix).also { m ->
        m.preRotate(frame.rotation.toFloat(), .5f, .5f)
        m.preScale(1f, -1f, .5f, .5f)
      }
      renderer.setSize(160, 160)
      renderer.bind()
      drawer.drawOes(
        it.textureId,
        RendererCommon.convertMatrixFromAndroidGraphicsMatrix(matrix),
        frame.rotatedWidth,
        frame.rotatedHeight,
        0,
        0,
        160,
        160
      )
      pixelBuffer.clear()
      GLES20.glReadPixels(0, 0, 160, 160, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer)
      // Resets the position to zero so copyPixelsFromBuffer starts at the first pixel.
      pixelBuffer.clear()
      Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(pixelBuffer) }
    } ?: return null
    // Skipping needs a prior result of the same frame size; the old mask is then paired with the
    // new bitmap.
    if (lastResult?.let { it.size == size } == true && frameRateTracker.shouldSkip()) {
      return lastResult?.let { SegmentationResult(it.result, size, bitmap) }
    }
    frameRateTracker.start()
    val imageBuffer = ImageProcessor.Builder()
      .add(TensorOperatorWrapper(NormalizeOp()))
      .build()
      .process(
        TensorImage(DataType.FLOAT32).also {
          it.load(bitmap)
        }
      )
      .buffer
    val outputs = (0 until (interpreter?.b() ?: 0))
      .associateWithTo(hashMapOf()) { TensorBuffer.createFixedSize(intArrayOf(1, 160, 160, 1), DataType.FLOAT32) }
    val outputBuffers = outputs.mapValues { it.value.buffer }
    interpreter?.runForMultipleInputsOutputs(arrayOf(imageBuffer), outputBuffers)
    // Output index 1 is taken as the mask; without it lastResult becomes null.
    lastResult = outputs[1]?.floatArray?.let { SegmentationResult(it, size, bitmap) }
    frameRateTracker.recordFrame()
    return lastResult
  }

}
