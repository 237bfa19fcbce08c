/*
 * Non-null getters; under PKCE the challenge is derived from the verifier.
 */
package net.evvotec.anymeeting.common.data.cache

/**
 * The PKCE pair of the web sign-in: the verifier kept on the device and its challenge.
 */
interface IPKCECodesStorage {
    fun getCodeVerifier(): String

    fun getCodeChallenge(): String
}
