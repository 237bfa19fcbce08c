/*
 * Each mask is a different power of two, so several devices can be OR-ed into one Int. For
 * example, HANDSET and SPEAKER give 9.
 */
package net.evvotec.anymeeting.meeting.domain.hardware

/** Where call audio can be played; each has one bit in a call connection's device mask. */
enum class AudioDeviceType(val mask: Int) {
    HANDSET(1),
    BLUETOOTH(2),
    HEADPHONES(4),
    SPEAKER(8)
}
