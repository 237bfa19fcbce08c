/*
 * Makes a random code verifier and derives its SHA-256 code challenge, both as URL-safe Base64
 * with padding removed. Call createCodeVerifier first, keep the verifier, then pass that same
 * string to getCodeChallenge.
 */
package net.evvotec.anymeeting.common.util

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64


class CodeChallengeHelper {

    fun createCodeVerifier(): String {
        val sr = SecureRandom()
        val code = ByteArray(32)
        sr.nextBytes(code)
        // 32 bytes encode to 44 characters ending in one '=', so safeString leaves a 43-character
        // verifier.
        val string = Base64.getUrlEncoder().encodeToString(code)
        return safeString(string)
    }

    fun getCodeChallenge(verifier: String): String {
        val bytes: ByteArray = verifier.toByteArray(Charsets.UTF_8)
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes, 0, bytes.size)
        val digest: ByteArray = messageDigest.digest()
        val string = Base64.getUrlEncoder().encodeToString(digest)
        return safeString(string)
    }

    private fun safeString(str: String): String {
        return str.replace("+", "-")
            .replace("/", "_")
            .replace("=", "")
    }
}
