/*
 * Retrofit endpoints for the calendar connection: GET, DELETE and POST on /api/v1/connection read,
 * remove and confirm the link, and the url and impersonate sub-paths fetch a sign-up address or
 * check and connect an impersonated account. Each call hands its decoded response to the
 * Continuation argument.
 */
package net.evvotec.calendar.data.datasource.rest;

import kotlin.Unit;
import g.p.Continuation;

import net.evvotec.calendar.model.rest.calendar.CalendarSignUpUrl;
import net.evvotec.calendar.model.rest.calendar.CalendarStatus;
import net.evvotec.calendar.model.rest.calendar.ImpersonateRequest;
import net.evvotec.calendar.model.rest.calendar.SignUpRequest;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CalendarApi {
    @GET("/api/v1/connection")
    Object getUserCalendarStatus(Continuation<? super CalendarStatus> requestCallback);

    /**
     * Same path as the status GET with a different HTTP method; the reply carries no value, only
     * Unit.
     */
    @DELETE("/api/v1/connection")
    Object disconnectCalendar(Continuation<? super Unit> requestCallback);

    @GET("/api/v1/connection/url")
    Object getCalendarSignUpUrl(Continuation<? super CalendarSignUpUrl> requestCallback);

    @POST("/api/v1/connection")
    Object confirmSignUp(@Body SignUpRequest request, Continuation<? super Unit> requestCallback);

    @GET("/api/v1/connection/impersonate")
    Object isImpersonateAccountExist(Continuation<? super Boolean> requestCallback);

    @POST("/api/v1/connection/impersonate")
    Object connectImpersonateAccount(@Body ImpersonateRequest request, Continuation<? super CalendarStatus> requestCallback);
}
