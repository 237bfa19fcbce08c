/*
 * Holds an optional key and salt, with checks for which of them are present.
 */
package app.call.media

data class E2eeState(
    val key: String? = null,
    val salt: String? = null
) {
    fun hasSalt(): Boolean = salt != null

    /**
     * True only when a salt has arrived but no key has been set yet.
     */
    fun hasSaltOnly(): Boolean = key == null && salt != null

    override fun toString(): String {
        return "E2eeState(key=$key, salt=$salt)"
    }
}
