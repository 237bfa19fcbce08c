package net.evvotec.anymeeting.data.datasource.rest;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;

import kotlin.coroutines.Continuation;

import api.model.FeaturesResponse;
import api.model.ImpersonateRequest;

/**
 * Retrofit endpoints for calendar connection and features. Each method is a suspend call that
 * takes a Continuation, and the paths are absolute from the host root.
 */
public interface CalendarApi {
    @GET("/api/v1/features")
    Object getFeatures(Continuation<? super FeaturesResponse> continuation);

    @GET("/api/v1/connection")
    Object getUserCalendarStatus(Continuation<Object> continuation);

    @GET("/api/v1/connection/url")
    Object getCalendarSignUpUrl(Continuation<Object> continuation);

    /**
     * Deleting the connection resource disconnects the calendar. It is the same path that the GET
     * reads for status.
     */
    @DELETE("/api/v1/connection")
    Object disconnectCalendar(Continuation<? super Unit> continuation);

    @GET("/api/v1/connection/impersonate")
    Object isImpersonateAccountExist(Continuation<? super Boolean> continuation);

    @POST("/api/v1/connection/impersonate")
    Object connectImpersonateAccount(@Body ImpersonateRequest impersonateRequest, Continuation<Object> continuation);
}
