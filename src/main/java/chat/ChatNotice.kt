package chat

/**
 * A chat line that is not a delivered message (a message that could not be sent), shown with its
 * text only.
 */
data class ChatNotice(val message: String)
