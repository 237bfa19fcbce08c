/*
 * Hands out a stored token for each scope, and refreshes it over the network when it is missing or
 * no longer valid. The blocking public entry points wrap suspend code. That code checks storage
 * once without locking, then checks again on the single-thread dispatcher, so callers that queued
 * behind a refresh reuse its result. Any scope other than "scope.sts" first needs a valid STS
 * token, whose access token is exchanged through FirebirdApi. The STS token itself is renewed with
 * its own refresh token. Failed refreshes clear the affected entries in TokenStorage.
 */
package auth.repository

import app.auth2.TokenStorage
import auth.token.AuthTokenMapper
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken
import net.evvotec.anymeeting.common.data.model.auth.StsAuthException
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.data.datasource.rest.StsApi
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import util.BundleUtils
import java.util.concurrent.Executors

class RefreshTokenRepository(
    private val firebirdApi: FirebirdApi,
    private val stsApi: StsApi,
    private val tokenStorage: TokenStorage,
    private val tokenRefresher: AuthTokenMapper,
) :
    ITokenProvider {
    private val logger: AppLogger =
        LoggerFactory.createLogger(
            "RefreshTokenRepository",
            "Service call connection"
        )

    // Single-threaded dispatcher so that token refreshes are serialized
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Blocks the calling thread until the stored token has been invalidated and a new one fetched.
     */
    override fun forceRefreshedApiToken(tokenType: String): ApplicationToken = runBlocking {
        innerForceRefreshedApiToken(tokenType)
    }

    override fun getRefreshedApiToken(tokenType: String): ApplicationToken = runBlocking {
        innerGetRefreshedApiToken(tokenType)
    }

    /**
     * Runs only on the dispatcher. An invalid STS token is still passed to doRefreshToken because
     * its refresh token may remain usable. When no STS token is stored, doRefreshToken throws
     * StsAuthException.
     */
    private fun getStsToken(): ApplicationToken {
        val sts = tokenStorage.getToken("scope.sts")
        return when {
            (sts == null || !sts.isValid) -> doRefreshToken("scope.sts", sts)
            else -> sts
        }
    }

    private suspend fun innerGetRefreshedApiToken(tokenScope: String): ApplicationToken {
        val target = tokenStorage.getToken(tokenScope)
        if (target != null && target.isValid) {
            return target
        }
        return withContext(dispatcher) {
            // Checked again because another caller may have finished a refresh for this scope
            // while this one waited for the dispatcher.
            val tokenCache = tokenStorage.getToken(tokenScope)
            if (tokenCache != null && tokenCache.isValid) {
                return@withContext tokenCache
            }
            when (tokenScope) {
                "scope.sts" -> {
                    getStsToken()
                }
                else -> {
                    val sts = getStsToken()
                    doRefreshToken(tokenScope, sts)
                }
            }
        }
    }

    private suspend fun innerForceRefreshedApiToken(tokenScope: String): ApplicationToken =
        withContext(dispatcher) {
            tokenStorage.invalidateToken(tokenScope)
            // This call is already on the dispatcher, so its inner withContext with the same
            // dispatcher runs without being scheduled again. The fast path then sees the
            // invalidated token and goes on to refresh it.
            innerGetRefreshedApiToken(tokenScope)
        }

    /**
     * This execute network call
     */
    private fun doRefreshToken(
        targetScope: String,
        sts: ApplicationToken?
    ): ApplicationToken {
        logger.d("Start token refresh for $targetScope with sts = $sts")
        val refreshToken = sts?.refreshToken
        // Without an STS refresh token no scope can be renewed, so the stored STS token is cleared
        // and the caller gets StsAuthException.
        if (sts == null || refreshToken == null) {
            logger.d("Unable to start token refresh for sts - sts refresh token not valid")
            saveOrClearToken("scope.sts", null)
            throw StsAuthException("Empty sts refresh token")
        }

        val accessToken =
            if (targetScope == "scope.sts") {
                try {
                    // Blocks the dispatcher's only thread until the response arrives, which holds
                    // back every other queued refresh.
                    runBlocking {
                        stsApi.refreshToken(
                            "refresh_token",
                            refreshToken,
                            "serverdata://ststoken",
                            "auth-svc openid client-instance-registration offline_access"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                    // Only network errors clear the STS token and are wrapped in StsAuthException.
                    // Any other exception is rethrown and leaves storage unchanged.
                    when {
                        BundleUtils.isNetworkError(e) -> {
                            saveOrClearToken("scope.sts", null)
                            throw StsAuthException("Error refreshing $targetScope token", e)
                        }
                        else -> throw e
                    }
                }
            } else {
                try {
                    runBlocking {
                        firebirdApi.getApiToken("AdStsPartner", sts.accessToken)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The target scope is cleared on any failure. The STS token is cleared only
                    // when the error is a network error.
                    saveOrClearToken(targetScope, null)

                    if (BundleUtils.isNetworkError(e)) {
                        saveOrClearToken("scope.sts", null)
                        throw StsAuthException("Error refreshing $targetScope token, STS error", e)
                    }
                    throw e
                }
            }
        logger.d("Token refresh result for $targetScope = $accessToken")

        // The mapped token is stored under targetScope, replacing whatever was kept for it before.
        val newApplicationToken = tokenRefresher.toApplicationToken(targetScope, accessToken)
        saveOrClearToken(targetScope, newApplicationToken)

        return newApplicationToken
    }

    /**
     * A null token removes the scope from storage instead of saving it.
     */
    private fun saveOrClearToken(tokenScope: String, token: ApplicationToken?) {
        if (token != null) {
            tokenStorage.saveToken(token)
        } else {
            tokenStorage.clearToken(tokenScope)
        }
    }
}
