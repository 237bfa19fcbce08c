package net.evvotec.anymeeting.data.datasource.rest;

import kotlin.Unit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

import app.model.session.AccessToken;

/**
 * OAuth/OpenID Connect token endpoints. The paths are relative, so they resolve against the base
 * URL's path rather than the host root.
 */
public interface StsApi {
    @FormUrlEncoded
    @POST("connect/token")
    Object getAccessToken(@Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri, @Field("scope") String scope, Continuation<? super AccessToken> continuation);

    /**
     * grant_type is supplied by the caller and is not fixed here.
     */
    @FormUrlEncoded
    @POST("connect/token")
    Object refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("redirect_uri") String redirectUri, @Field("scope") String scope, Continuation<? super AccessToken> continuation);

    @FormUrlEncoded
    @POST("connect/revocation")
    Object revokeToken(@Field("token") String token, @Field("token_type_hint") String tokenTypeHint, Continuation<? super Unit> continuation);

    /**
     * Ends the identity session using the ID token as a query hint.
     */
    @GET("connect/endsession")
    Object endSession(@Query("id_token_hint") String idTokenHint, Continuation<? super Unit> continuation);
}
