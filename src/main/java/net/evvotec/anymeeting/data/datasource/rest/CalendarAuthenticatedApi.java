/*
 * Declares the calendar connection and feature endpoints as a Retrofit interface whose methods
 * take a Continuation, so they are called from Kotlin coroutines and deliver the parsed body
 * through it.
 */
package net.evvotec.anymeeting.data.datasource.rest;

import dto.FeaturesResponse;
import dto.ImpersonateAccountRequest;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;

import v4.Unit;

import coroutines.Continuation;

public interface CalendarAuthenticatedApi {
    /**
     * Paths begin with a slash, so Retrofit resolves each against the host root of the base URL,
     * dropping any path segment the base URL carries.
     */
    @POST("/api/v1/connection/impersonate")
    Object connectImpersonateAccount(@Body ImpersonateAccountRequest impersonateAccountRequest, Continuation<Object> continuation);

    @DELETE("/api/v1/connection")
    Object disconnectCalendar(Continuation<? super Unit> continuation);

    @GET("/api/v1/connection/url")
    Object getCalendarSignUpUrl(Continuation<Object> continuation);

    @GET("/api/v1/features")
    Object getFeatures(Continuation<? super FeaturesResponse> continuation);

    @GET("/api/v1/connection")
    Object getUserCalendarStatus(Continuation<Object> continuation);

    @GET("/api/v1/connection/impersonate")
    Object isImpersonateAccountExist(Continuation<? super Boolean> continuation);
}
