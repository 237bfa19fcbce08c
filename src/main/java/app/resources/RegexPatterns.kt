/*
 * Holds precompiled regex patterns as one shared object, so each is compiled once, when the object
 * is first used.
 */
package app.resources

import java.util.regex.Pattern

object RegexPatterns {

    const val NONE = 0

    /**
     * Three groups of three digits joined by hyphens, such as "123-456-789"; without anchors,
     * find() also matches inside longer text.
     */
    val phonePattern: Pattern = Pattern.compile("\\d{3}-\\d{3}-\\d{3}")

    /**
     * The nested class is a union of digits and ASCII letters, so "ab12" matches and "ab1" does
     * not.
     */
    val alphanumericPattern: Pattern = Pattern.compile("[[0-9][a-z][A-Z]]{4,}")

    val emailPattern: Pattern = Pattern.compile(
        "^(([^<>()\\[\\].,;:\\s@\"]+(\\.[^<>()\\[\\].,;:\\s@\"]+)*)|"
                + "(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\."
                + "[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$"
    )


    // Captures the value of a "pwd" parameter up to the next '&' or whitespace
    val passwordParamPattern: Pattern = Pattern.compile("pwd=([^&\\s]*)")

    val corporateEmailPattern: Pattern =
        Pattern.compile("^[a-zA-Z0-9_.+-]+@(corpmail\\.example|corpmail-net\\.example)$", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
}
