/*
 * Retrofit endpoints for the host side of meetings: the details of one meeting or of the active
 * meeting, scheduled meetings within a time window, ending a meeting, and the host's feature list
 * and info. Unlike FirebirdApi, no method here takes an Authorization header, so these calls carry
 * no credential of their own.
 */
package net.evvotec.calendar.data.datasource.rest;

import kotlin.Unit;
import g.p.Continuation;

import java.util.List;

import net.evvotec.calendar.model.rest.firebird.FeatureList;
import net.evvotec.calendar.model.rest.firebird.FirebirdMeeting;
import net.evvotec.calendar.model.rest.firebird.FirebirdResponse;
import net.evvotec.calendar.model.rest.firebird.FirebirdUserInfo;
import net.evvotec.calendar.model.rest.firebird.ScheduledMeeting;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FirebirdHostApi {
    @GET("/api/meetings/{meetingCode}/detail")
    Object getMeetingInfo(
            @Path("meetingCode") String meetingCode,
            Continuation<? super FirebirdResponse<FirebirdMeeting>> requestCallback
    );

    /**
     * Both bounds go out as raw query strings, so their format is whatever the caller passes.
     */
    @GET("/api/host/meetings/scheduled")
    Object getScheduledMeetings(
            @Query("startsAfter") String startsAfter,
            @Query("startsBefore") String startsBefore,
            Continuation<? super FirebirdResponse<List<ScheduledMeeting>>> requestCallback
    );

    /**
     * Form-encoded POST: meetingCode fills the path, and sessionId and statusId are sent as form
     * fields.
     */
    @POST("/api/meetings/{meetingCode}")
    @FormUrlEncoded
    Object endMeeting(
            @Path("meetingCode") String meetingCode,
            @Field("sessionId") int sessionId,
            @Field("statusId") int statusId,
            Continuation<? super Unit> requestCallback
    );

    @GET("/api/host/feature-list")
    Object getUserFeatureList(
            Continuation<? super FirebirdResponse<FeatureList>> requestCallback
    );

    @GET("/api/host")
    Object getUserInfo(
            Continuation<? super FirebirdUserInfo> requestCallback
    );

    @GET("/api/host/meetings/active")
    Object getActiveMeeting(Continuation<? super FirebirdResponse<FirebirdMeeting>> requestCallback);
}
