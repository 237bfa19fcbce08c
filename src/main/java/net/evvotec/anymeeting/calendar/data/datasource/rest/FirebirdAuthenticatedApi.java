/*
 * Retrofit suspend endpoints for host meetings: ending a meeting, reading the active, detailed or
 * scheduled meetings, fetching the host's UserInfo and starting a meeting with parameters. Unlike
 * FirebirdApi.getUserInfo, no method here takes an Authorization header argument.
 */
package net.evvotec.anymeeting.calendar.data.datasource.rest;

import app.meeting.model.ResultWithCode;
import app.meeting.model.ScheduledMeeting;

import app.text.MeetingInfo;
import app.text.MeetingParamsRequest;
import app.text.MeetingParamsResponse;
import app.model.session.UserInfo;

import java.util.List;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface FirebirdAuthenticatedApi {
    /**
     * FormUrlEncoded sends sessionId and statusId as form fields in the POST body, while
     * meetingCode fills the path.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    Object endMeeting(@Path("meetingCode") String meetingCode, @Field("sessionId") int sessionId, @Field("statusId") int statusId, Continuation<? super Unit> continuation);

    @GET("/api/host/meetings/active")
    Object getActiveMeeting(Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    @GET("/api/meetings/{meetingCode}/detail")
    Object getMeetingInfo(@Path("meetingCode") String meetingCode, Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    /**
     * Both bounds go out as query strings; Retrofit omits a query parameter whose value is null.
     */
    @GET("/api/host/meetings/scheduled")
    Object getScheduledMeetings(@Query("startsAfter") String startsAfter, @Query("startsBefore") String startsBefore, Continuation<? super ResultWithCode<List<ScheduledMeeting>>> continuation);

    @GET("/api/host")
    Object getUserInfo(Continuation<? super UserInfo> continuation);

    /**
     * Sends the parameters as the PUT body.
     */
    @PUT("/api/host/meetings")
    Object meetingStartWithParams(@Body MeetingParamsRequest meetingParamsRequest, Continuation<? super ResultWithCode<MeetingParamsResponse>> continuation);
}
