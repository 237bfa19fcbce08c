/*
 * Pairs a Path with the Paint it is drawn with.
 */
package app.ui.model

import android.graphics.Paint
import android.graphics.Path

data class Drawing(
    val paint: Paint,
    val path: Path,
)
