/*
 * Declares the token service calls: exchanging an authorization code for tokens, refreshing them,
 * revoking one, and ending the session. The token calls post form fields and answer with
 * AccessToken. Revoke and end-session return nothing.
 */
package net.evvotec.anymeeting.data.datasource.rest

import app.model.session.AccessToken
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * OAuth/OpenID Connect token endpoints. The paths are relative, so they resolve against the base
 * URL's path rather than the host root.
 */
interface StsApi {
    /**
     * redirect_uri is sent again here because OAuth 2.0 requires it to match the one given in the
     * authorization request.
     */
    @FormUrlEncoded
    @POST("connect/token")
    suspend fun getAccessToken(@Field("grant_type") grantType: String, @Field("code") code: String, @Field("redirect_uri") redirectUri: String, @Field("scope") scope: String): AccessToken

    /**
     * grant_type is supplied by the caller and is not fixed here.
     */
    @FormUrlEncoded
    @POST("connect/token")
    suspend fun refreshToken(@Field("grant_type") grantType: String, @Field("refresh_token") refreshToken: String, @Field("redirect_uri") redirectUri: String, @Field("scope") scope: String): AccessToken

    /**
     * tokenTypeHint tells the server which kind of token is being passed, as OAuth token
     * revocation defines it.
     */
    @FormUrlEncoded
    @POST("connect/revocation")
    suspend fun revokeToken(@Field("token") token: String, @Field("token_type_hint") tokenTypeHint: String)

    /**
     * Ends the identity session using the ID token as a query hint.
     */
    @GET("connect/endsession")
    suspend fun endSession(@Query("id_token_hint") idTokenHint: String)
}
