package net.evvotec.anymeeting.data.repository.auth

import storage.TokenStorage
import utils.PermissionUtils
import utils.isAuthError
import sts.StsToken
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.cache.IDeviceIdStorage
import net.evvotec.anymeeting.common.data.cache.IPKCECodesStorage
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken
import net.evvotec.anymeeting.common.data.model.auth.StsAuthException
import net.evvotec.anymeeting.data.datasource.rest.StsApi
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class RefreshTokenRepository(
    private val stsApi: StsApi,
    private val tokenStorage: TokenStorage,
    private val tokenMapper: PermissionUtils,
    private val pkceStorage: IPKCECodesStorage,
    private val deviceIdStorage: IDeviceIdStorage,
) : ITokenProvider {

    companion object {
        private const val GRANT_TYPE_REFRESH_TOKEN = "refresh_token"
        private const val REDIRECT_URI = "serverdata://ststoken"
        private const val SCOPE =
            "openid offline_access api.user.video-conference"
    }

    private val logger: AppLogger = LoggerFactory.createLogger("RefreshTokenRepository", "Service call connection")

    // Serializes token refreshes on a single thread
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Blocks the calling thread until a new token is obtained, discarding the stored one first;
     * failures surface as StsAuthException or whatever the refresh call threw.
     */
    override fun forceRefreshedApiToken(): ApplicationToken =
        runBlocking { innerForceRefreshedApiToken() }

    private suspend fun innerForceRefreshedApiToken(): ApplicationToken =
        withContext(dispatcher) {
            // Invalidation runs on the refresh thread, so it is ordered with any refresh already
            // queued; the nested withContext on the same dispatcher below continues on this thread
            // rather than waiting for it.
            tokenStorage.invalidateToken()
            innerGetRefreshedApiToken()
        }

    /**
     * Blocks the caller; returns the stored token when it is still valid, otherwise refreshes or
     * throws.
     */
    override fun getRefreshedApiToken(): ApplicationToken =
        runBlocking { innerGetRefreshedApiToken() }

    private suspend fun innerGetRefreshedApiToken(): ApplicationToken {
        // Fast path read outside the dispatcher so valid tokens are returned without queuing
        // behind a refresh.
        val currentToken = tokenStorage.getToken()
        if (currentToken != null && currentToken.isValid()) return currentToken

        return withContext(dispatcher) {
            // Get fresh token
            val refreshedToken = tokenStorage.getToken()
            if (refreshedToken != null && refreshedToken.isValid()) return@withContext refreshedToken

            when {
                // Only tokens whose type is exactly "scope.sts" can be refreshed; every other
                // non-null type falls to the else branch.
                refreshedToken != null &&
                        refreshedToken.tokenType == "scope.sts" -> {
                    refreshStsToken()
                }

                refreshedToken == null -> {
                    logger.d("You need a token, but token is null. Login again")
                    throw StsAuthException("There isn't auth token. Login again")
                }

                else -> {
                    logger.d("Unable to start token refresh for Legacy users authorised via Firebird API")
                    // Storage is cleared before throwing, so later calls hit the null branch
                    // instead of retrying this one.
                    clearToken()
                    throw StsAuthException("Unable to refresh Firebird token for the legacy user")
                }
            }
        }
    }

    /**
     * Runs on the dispatcher thread, and the nested runBlocking holds that thread for the whole
     * network call, so no other refresh can start meanwhile.
     */
    private fun refreshStsToken(): ApplicationToken {
        var freshToken = tokenStorage.getToken()

        if (freshToken != null && freshToken.isValid()) return freshToken

        logger.d(
            "Start token refresh for ${freshToken?.tokenType} with sts = $freshToken"
        )

        val refreshToken = freshToken?.refreshToken

        // freshToken is known non-null here, so only a missing refresh token reaches this branch;
        // storage is cleared so the next call reports a missing token.
        if (freshToken == null || refreshToken == null) {
            logger.d("Unable to start token refresh for sts - sts refresh token not valid")
            updateToken(null)
            throw StsAuthException("Empty sts refresh token")
        }

        val result: StsToken

        try {
            result = runBlocking {
                stsApi.refreshToken(
                    grantType = GRANT_TYPE_REFRESH_TOKEN,
                    refreshToken = refreshToken,
                    redirectUri = REDIRECT_URI,
                    scope = SCOPE,
                    codeVerifier = pkceStorage.getCodeVerifier(),
                    deviceId = deviceIdStorage.getDeviceIdWithPrefix()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Auth errors drop the stored token and are wrapped; any other error is rethrown
            // unchanged and leaves the stored token in place for a later retry.
            if (e.isAuthError()) {
                updateToken(null)
                throw StsAuthException("Error refreshing sts token", e)
            } else {
                throw e
            }
        }

        logger.d(
            "Token refresh result for ${freshToken.tokenType} = $result"
        )
        // The new token keeps the old token type, so it stays on the "scope.sts" refresh path; the
        // user is rebuilt from the returned ID token.
        freshToken = ApplicationToken(
            tokenType = freshToken.tokenType,
            authToken = result.accessToken(),
            refreshToken = result.refreshToken(),
            expireDate = result.expireDate(),
            user = tokenMapper.mapUser(
                result.idToken(),
                freshToken.tokenType,
            )
        )
        updateToken(freshToken)


        return freshToken
    }

    /**
     * Null clears storage, and any other value overwrites it.
     */
    private fun updateToken(token: ApplicationToken?) {
        if (token != null) {
            tokenStorage.saveToken(token)
        } else {
            tokenStorage.clearToken()
        }
    }

    private fun clearToken() = updateToken(null)

}
