/*
 * Picasso transformation that center-crops a bitmap to a square and draws it as an anti-aliased
 * circle on a new bitmap, recycling the intermediate bitmaps it no longer needs.
 */
package app.ui.helpers

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation
import kotlin.math.min

class CircleCropTransformation : Transformation {

    override fun transform(
        source: Bitmap
    ): Bitmap {
        val shortSide = min(source.width, source.height)
        // Centers the square: a 400x300 source gives side 300, left 50, top 0.
        val left = (source.width - shortSide) / 2
        val top = (source.height - shortSide) / 2
        val squaredBitmap = Bitmap.createBitmap(source, left, top, shortSide, shortSide)
        // createBitmap can hand back the source itself when nothing is cropped, so the source is
        // recycled only when a new bitmap was made.
        if (squaredBitmap != source) {
            source.recycle()
        }

        val borderRadius = shortSide / 2f
        val borderedBitmap = Bitmap.createBitmap(shortSide, shortSide, source.config ?: Bitmap.Config.ARGB_8888)
        val borderedCanvas = Canvas(borderedBitmap)
        val paint = Paint().apply {
            shader = BitmapShader(
                squaredBitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
            isAntiAlias = true
        }
        borderedCanvas.drawCircle(borderRadius, borderRadius, borderRadius, paint)
        squaredBitmap.recycle()
        return borderedBitmap
    }

    override fun key(): String = "circle_crop"
}
