@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import app.call.media.FeatureState
import app.text2.ResourceText2
import attendee.ContentState
import app.serial.descriptor.ElementDescriptors
import app.serial.descriptor.JavaType
import format.Json
import json.AdapterException
import kotlin.reflect.KClass
import net.serverdata.newmeeting.R
import okio.SegmentedByteString
import values.CurrentValue

fun Context.getRealScreenSize(): Point {
    val point = Point()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    // With no WindowManager or display the point stays (0, 0).
    windowManager?.defaultDisplay?.getRealSize(point)
    return point
}

fun JavaType.typeHash(typeParams: Array<JavaType>): Int {
    // Hash is built 31-wise from the serial name, the type parameters, then all element names and
    // all element kinds, so two types differing only in element order hash differently. A null
    // name or kind counts as 0.
    val result = serialName.hashCode() * 31 + typeParams.contentHashCode()
    val elements = ElementDescriptors(this)
    var namesHash = 1
    for (element in elements) {
        namesHash = namesHash * 31 + (element.serialName?.hashCode() ?: 0)
    }
    var kindsHash = 1
    for (element in elements) {
        kindsHash = kindsHash * 31 + (element.kind?.hashCode() ?: 0)
    }
    return (result * 31 + namesHash) * 31 + kindsHash
}
fun SegmentedByteString.findSegmentIndex(pos: Int): Int {
    val offsets = directory
    // Entries are compared against pos + 1, so an exact hit means pos is the last byte of that
    // segment. With ends [3, 7, 10], pos 6 gives key 7 and index 1, and pos 3 gives key 4, which
    // misses and yields 1.
    val key = pos + 1
    var low = 0
    var high = segments.size - 1
    // Binary search over the segment end offsets
    while (low <= high) {
        // Unsigned shift halves the sum without going negative if low + high overflows Int.
        val mid = (low + high) ushr 1
        val value = offsets[mid]
        when {
            value < key -> low = mid + 1
            value > key -> high = mid - 1
            else -> return mid
        }
    }
    // Not found: the insertion point
    return low
}
fun showToastAboveActionBar(context: Context, message: String) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
    val typedValue = TypedValue()
    // Offset is the theme's action bar height plus 8dp, e.g. 56dp at density 2 gives 112 + 16 =
    // 128 px. Without the attribute it falls back to a flat 20dp.
    val yOffset = if (context.theme.resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
        TypedValue.complexToDimensionPixelSize(typedValue.data, context.resources.displayMetrics).toFloat() + context.dpToPx(8)
    } else {
        context.dpToPx(20)
    }
    toast.setGravity(Gravity.TOP, 0, yOffset.toInt())
    toast.show()
}
fun throwSubtypeNotRegistered(subClassName: String?, baseClass: KClass<*>): Nothing {
    val scope = "in the scope of '${baseClass.simpleName}'"
    // A null subclass name means no discriminator was found.
    val message = if (subClassName == null) {
        "Class discriminator was missing and no default polymorphic serializers were registered $scope"
    } else {
        "Class '$subClassName' is not registered for polymorphic serialization $scope.\nMark the base class as 'sealed' or register the serializer explicitly."
    }
    throw AdapterException(message)
}
/**
 * A null message becomes the text "null".
 */
fun checkArgument(expression: Boolean, errorMessage: Any?): Unit = if (!expression) throw IllegalArgumentException(errorMessage.toString()) else Unit

fun checkNotNull(reference: Any?, errorMessage: Any?): Any {
    if (reference == null) {
        throw NullPointerException(errorMessage.toString())
    }
    return reference
}
fun Context.dpToPxFloat(dp: Float): Float = resources.displayMetrics.density * dp
fun Context.dpToPx(dp: Int): Float = resources.displayMetrics.density * dp
fun Context.getAppLabel(): String = getString(applicationInfo.labelRes)
fun Context.getDimensionPixelSize2(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
fun Json.getCurrentValue(): CurrentValue = currentValue()
val Resources.scrSz: Size
    inline get() = displayMetrics.run { Size(widthPixels, heightPixels) }

val FeatureState.isEnabled: Boolean
    inline get() = this == FeatureState.ENABLED

val Context?.isLandscape: Boolean
    get() {
        // A null context counts as portrait.
        return this?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

val ContentState?.isStopped: Boolean
    get() = this == null || this == ContentState.STOPPED

fun Context.showToastRes(@StringRes messageRes: Int) {
    val message = getString(messageRes)
    showToast(message)
}
fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
fun Context.showToastMessage(messageResult: ResourceText2) {
    Toast.makeText(this, messageResult.resolve(this), Toast.LENGTH_LONG).show()
}
fun Context.showToastResId(@StringRes messageResId: Int) {
    val message = getString(messageResId)
    showToastAboveActionBar(this, message)
}
