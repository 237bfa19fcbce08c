/*
 * Exactly one constant applies to each message; a run of a single message uses NONE.
 */
package grouping

/**
 * Where a chat message sits in a run of messages grouped together (same sender and recipient
 * within one minute): first, middle or last of the run, or on its own.
 */
enum class GroupPosition {
    TOP,
    CENTER,
    BOTTOM,
    NONE
}
