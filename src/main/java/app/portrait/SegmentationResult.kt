/*
 * Holds a 160 by 160 float mask with its frame size and bitmap.
 */
package app.portrait

import android.graphics.Bitmap
import android.util.Size

internal class SegmentationResult (
  val result: FloatArray,
  val size: Size?,
  val bitmap: Bitmap?
) {

  val width = 160
  val height = 160

}
