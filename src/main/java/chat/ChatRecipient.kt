/*
 * Pairs a required id and name for one chat recipient; equality compares both.
 */
package chat

data class ChatRecipient(
    val id: Long,
    val name: String
)
