/*
 * Reads arguments from a Bundle that may be null: the Java-visible BundleUtils methods take a
 * nullable Bundle, and the Kotlin extensions forward to them, so a missing bundle or key gives
 * null or false.
 */
package bundle

import android.os.Bundle

/** Reads navigation arguments from a Bundle that may lack them. */
object BundleUtils {

    @JvmStatic
    fun getString(args: Bundle?, key: String): String? = args?.getString(key)

    @JvmStatic
    fun getBoolean(args: Bundle?, key: String): Boolean = args?.getBoolean(key, false) ?: false
}

/** False when the arguments are null or lack [key]. */
fun Bundle?.getBooleanArgument(key: String): Boolean = BundleUtils.getBoolean(this, key)

/** Null when the arguments are null or lack [key]. */
fun Bundle?.getStringArgument(key: String): String? = BundleUtils.getString(this, key)
