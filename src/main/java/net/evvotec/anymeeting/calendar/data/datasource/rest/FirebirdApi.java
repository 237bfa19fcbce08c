/*
 * Fetches the host's UserInfo, taking the Authorization header value as an explicit argument on
 * each call.
 */
package net.evvotec.anymeeting.calendar.data.datasource.rest;

import app.model.session.UserInfo;

import retrofit2.http.GET;
import retrofit2.http.Header;

import kotlin.coroutines.Continuation;

public interface FirebirdApi {
    @GET("/api/host")
    Object getUserInfo(@Header("Authorization") String authorization, Continuation<? super UserInfo> continuation);
}
