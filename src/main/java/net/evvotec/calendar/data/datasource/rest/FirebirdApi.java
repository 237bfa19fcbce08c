/*
 * Retrofit calls for the host feature list and host info that send the credential in an
 * Authorization header on every request, unlike the same two paths in FirebirdHostApi, which take
 * no header parameter.
 */
package net.evvotec.calendar.data.datasource.rest;

import g.p.Continuation;

import net.evvotec.calendar.model.rest.firebird.FeatureList;
import net.evvotec.calendar.model.rest.firebird.FirebirdResponse;
import net.evvotec.calendar.model.rest.firebird.FirebirdUserInfo;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface FirebirdApi {
    @GET("/api/host/feature-list")
    Object getUserFeatureList(@Header("Authorization") String authToken,
                              Continuation<? super FirebirdResponse<FeatureList>> requestCallback);

    @GET("/api/host")
    Object getUserInfo(@Header("Authorization") String authToken, Continuation<? super FirebirdUserInfo> requestCallback);

}
