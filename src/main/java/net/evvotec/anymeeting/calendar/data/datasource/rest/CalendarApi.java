/*
 * Retrofit endpoints for the calendar service, covering the calendar connection (sign-up URL,
 * confirmation, status, disconnect), impersonate accounts, feature flags and meeting scheduling.
 * Each method takes a Continuation, so Retrofit treats it as a Kotlin suspend function whose
 * Continuation receives the decoded response body.
 */
package net.evvotec.anymeeting.calendar.data.datasource.rest;

import app.meeting.model.ScheduledMeeting;

import calendar.model.CalendarSignUpConfirmation;
import calendar.model.CalendarSignUpUrl;
import calendar.model.ConnectImpersonateRequest;
import calendar.model.FeaturesResponse;
import calendar.model.ScheduleMeetingRequest;
import calendar.model.UserCalendarStatus;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;

import kotlin.coroutines.Continuation;

public interface CalendarApi {
    @POST("/api/v1/connection")
    Object confirmSignUp(@Body CalendarSignUpConfirmation calendarSignUpConfirmation, Continuation<? super Unit> continuation);

    /**
     * Posts the request as the body and returns the resulting connection status.
     */
    @POST("/api/v1/connection/impersonate")
    Object connectImpersonateAccount(@Body ConnectImpersonateRequest connectImpersonateRequest, Continuation<? super UserCalendarStatus> continuation);

    @DELETE("/api/v1/connection")
    Object disconnectCalendar(Continuation<? super Unit> continuation);

    @GET("/api/v1/connection/url")
    Object getCalendarSignUpUrl(Continuation<? super CalendarSignUpUrl> continuation);

    @GET("/api/v1/features")
    Object getFeatures(Continuation<? super FeaturesResponse> continuation);

    @GET("/api/v1/connection")
    Object getUserCalendarStatus(Continuation<? super UserCalendarStatus> continuation);

    /**
     * Answers whether an impersonate account exists as a plain Boolean body.
     */
    @GET("/api/v1/connection/impersonate")
    Object isImpersonateAccountExist(Continuation<? super Boolean> continuation);

    /**
     * Returns the ScheduledMeeting the service created from the request body.
     */
    @POST("/api/v1/events")
    Object scheduleMeeting(@Body ScheduleMeetingRequest scheduleMeetingRequest, Continuation<? super ScheduledMeeting> continuation);
}
