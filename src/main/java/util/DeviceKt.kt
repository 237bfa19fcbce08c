/*
 * Tells tablets from phones by smallest screen width, with Java-callable forms for a context, a
 * nullable context and a fragment.
 */
package util

import android.content.Context
import androidx.fragment.app.Fragment

/** A tablet is a device whose smallest screen side is at least 600dp (the sw600dp bucket). */
val Context.isTablet: Boolean
    get() = resources.configuration.smallestScreenWidthDp >= 600

/**
 * The JvmName keeps this function from clashing on the JVM with the property's getter, which has
 * the same signature.
 */
@JvmName("isTabletContext")
fun Context.isTablet(): Boolean = isTablet

/** A null context counts as a phone. */
@JvmName("isTabletOrPhone")
fun isTablet(context: Context?): Boolean = context?.isTablet ?: false

/** A fragment that is not attached counts as a phone. */
val Fragment.isTablet: Boolean
    get() = isTablet(context)

@JvmName("isTabletFragment")
fun Fragment.isTablet(): Boolean = isTablet
