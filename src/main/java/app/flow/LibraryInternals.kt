/*
 * Extensions that reach library-internal members, which the file-wide suppression allows. They
 * build a structural hash of a serial descriptor, binary-search for the okio segment holding a
 * byte, throw the error for an unregistered polymorphic subclass, and read a Json's current value.
 * The functions share no state and need no call order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

// Library internals (kotlinx.serialization descriptors, okio segments, polymorphic errors, Json
// state) that stood in ToastUtils.kt; nothing in the program calls them. Kept out of the build
// (not-yet-compiled.txt): okio's SegmentedByteString is internal and cannot be extended from here.
package app.flow

import app.serial.descriptor.ElementDescriptors
import app.serial.descriptor.JavaType
import format.Json
import json.AdapterException
import kotlin.reflect.KClass
import okio.SegmentedByteString
import values.CurrentValue

fun JavaType.typeHash(typeParams: Array<JavaType>): Int {
    // Hash is built 31-wise from the serial name, the type parameters, then all element names and
    // all element kinds, so two types differing only in element order hash differently. A null
    // name or kind counts as 0.
    val result = serialName.hashCode() * 31 + typeParams.contentHashCode()
    val elements = ElementDescriptors(this)
    // Int arithmetic wraps on overflow, so the hash stays a plain 32-bit value; with no elements,
    // both partial hashes stay 1.
    var namesHash = 1
    for (element in elements) {
        namesHash = namesHash * 31 + (element.serialName?.hashCode() ?: 0)
    }
    var kindsHash = 1
    for (element in elements) {
        kindsHash = kindsHash * 31 + (element.kind?.hashCode() ?: 0)
    }
    // Example: with result r, names hash n and kinds hash k, the value is (r*31 + n)*31 + k.
    return (result * 31 + namesHash) * 31 + kindsHash
}
fun SegmentedByteString.findSegmentIndex(pos: Int): Int {
    val offsets = directory
    // Entries are compared against pos + 1, so an exact hit means pos is the last byte of that
    // segment. With ends [3, 7, 10], pos 6 gives key 7 and index 1, and pos 3 gives key 4, which
    // misses and yields 1.
    val key = pos + 1
    var low = 0
    // Only the first segments.size entries of directory are searched, whatever else directory
    // holds.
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
fun throwSubtypeNotRegistered(subClassName: String?, baseClass: KClass<*>): Nothing {
    // A base class whose simpleName is null shows as 'null' in the message.
    val scope = "in the scope of '${baseClass.simpleName}'"
    // A null subclass name means no discriminator was found.
    val message = if (subClassName == null) {
        "Class discriminator was missing and no default polymorphic serializers were registered $scope"
    } else {
        "Class '$subClassName' is not registered for polymorphic serialization $scope.\nMark the base class as 'sealed' or register the serializer explicitly."
    }
    throw AdapterException(message)
}
fun Json.getCurrentValue(): CurrentValue = currentValue()
