/*
 * Holds a drawable id and turns it into an IconCompat when one is needed.
 */
package app.text2

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.IconCompat

/** An icon kept as a resource reference until it is shown. */
class IconResource(@DrawableRes val id: Int) {
    /**
     * A new IconCompat is built on each call. The context supplies the package the resource id
     * belongs to.
     */
    fun resolve(context: Context): IconCompat = IconCompat.createWithResource(context, id)
}
