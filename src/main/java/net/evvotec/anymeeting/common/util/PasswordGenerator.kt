/*
 * Builds a random string of the requested length by concatenating the enabled character groups
 * into one pool and drawing each character independently from it with a shared SecureRandom.
 */
package net.evvotec.anymeeting.common.util

import java.security.SecureRandom

object PasswordGenerator {

    private const val letters = "abcdefghijklmnopqrstuvwxyz"
    private const val uppercaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private const val numbers = "0123456789"
    private const val special = "@#=+!£$%&?"

    private val random = SecureRandom()

    fun generatePassword(
        hasLowercase: Boolean,
        hasUppercase: Boolean,
        hasNumbers: Boolean,
        hasSpecial: Boolean,
        length: Int
    ): String {

        var allowedChars = ""
        allowedChars += if (hasLowercase) letters else ""
        allowedChars += if (hasUppercase) uppercaseLetters else ""
        allowedChars += if (hasNumbers) numbers else ""
        allowedChars += if (hasSpecial) special else ""

        val finalPassword = StringBuilder(length)
        for (i in 0 until length) {
            // Each position is drawn uniformly from the pool, so no group is guaranteed to appear;
            // with every flag false the pool is empty and nextInt(0) throws
            // IllegalArgumentException for any length above zero.
            finalPassword.append(allowedChars[random.nextInt(allowedChars.length)])
        }

        return finalPassword.toString()
    }
}
