/*
 * Holds a Bluetooth device's nullable name and address; two devices are equal when both values
 * match.
 */
package app.bluetooth.device

class BtDevice(
    val name: String?,
    val address: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BtDevice) return false
        return name == other.name && address == other.address
    }

    override fun hashCode(): Int {
        // A null name or address counts as 0, so a device with both null hashes to 0.
        var result = (name?.hashCode() ?: 0) * 31
        return result + (address?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return buildString {
            append("BtDevice(name=").append(name).append(", address=").append(address).append(')')
        }
    }
}
