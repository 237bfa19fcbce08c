/*
 * Appends a space and a question mark, so "96" becomes "96 ?".
 */
package app.janus.peer

internal object QuestionMarkAppender : (String) -> String {
    override fun invoke(it: String): String {
        return "$it ?"
    }
}
