package app.text2

import androidx.annotation.ColorRes

/** A color kept as a resource reference until it is shown. */
data class ColorResource(@ColorRes val id: Int)
