/*
 * Holds a join request's waiting and declined flags with an optional message.
 */
package app.join2

data class JoinRequestState(
    val isWaiting: Boolean,
    val isRequestDeclined: Boolean,
    val message: String?
)
