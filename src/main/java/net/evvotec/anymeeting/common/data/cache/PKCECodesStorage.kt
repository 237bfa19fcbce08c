/*
 * Holds the PKCE code verifier in PrefsStorage, creating it through CodeChallengeHelper on first
 * use, and derives the code challenge from that stored verifier, so the two stay paired across
 * calls.
 */
package net.evvotec.anymeeting.common.data.cache

import net.evvotec.anymeeting.common.util.CodeChallengeHelper

internal class PKCECodesStorage(
    private val prefsStorage: PrefsStorage,
    private val codeChallengeHelper: CodeChallengeHelper
) : IPKCECodesStorage {

    private fun createAndSaveCodeVerifier(): String {
        val newCodeVerifier = codeChallengeHelper.createCodeVerifier()
        prefsStorage.storeString("PREF_CODE_VERIFIER", newCodeVerifier)
        return newCodeVerifier
    }

    override fun getCodeVerifier(): String =
        prefsStorage.getString("PREF_CODE_VERIFIER") ?: createAndSaveCodeVerifier()

    /**
     * The challenge is computed on each call and is not stored.
     */
    override fun getCodeChallenge(): String =
        codeChallengeHelper.getCodeChallenge(getCodeVerifier())
}
