package net.evvotec.anymeeting.data.datasource.rest;

import app.api.ResultWithCode;

import app.janus.model.AttendantInfo;
import app.janus.model.HostStatus;
import app.janus.model.MeetingInfo;

import kotlin.Unit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import kotlin.coroutines.Continuation;

import app.model.session.UserInfo;

/**
 * Endpoints for the host account. No Authorization parameter appears, so credentials must come
 * from the HTTP client.
 */
public interface FirebirdHostApi {
    @GET("/api/host/meetings/active")
    Object getActiveMeeting(Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    @GET("/api/meetings/{meetingCode}/host")
    Object getIsHost(@Path("meetingCode") String meetingCode, Continuation<? super ResultWithCode<HostStatus>> continuation);

    /**
     * Host login to a meeting uses the hostlogin path and sends no password field.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/hostlogin")
    Object addAttendee(@Path("meetingCode") String meetingCode, @Field("name") String name, @Field("email") String email, Continuation<? super AttendantInfo> continuation);

    @GET("/api/meetings/{meetingCode}/detail")
    Object getMeetingInfo(@Path("meetingCode") String meetingCode, Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    @GET("/api/host")
    Object getUserInfo(Continuation<? super UserInfo> continuation);

    @POST("/api/host/meetings")
    Object meetingQuickStart(Continuation<? super ResultWithCode<String>> continuation);

    @POST("/api/host/meetings/{meetingCode}")
    Object meetingStart(@Path("meetingCode") String meetingCode, Continuation<? super Unit> continuation);

    /**
     * Shares its path with setMeetingTitle. The form fields alone tell ending a meeting apart from
     * renaming it.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    Object endMeeting(@Path("meetingCode") String meetingCode, @Field("sessionId") int sessionId, @Field("statusId") int statusId, Continuation<? super Unit> continuation);

    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    Object setMeetingTitle(@Path("meetingCode") String meetingCode, @Field("meetingCode") String fieldMeetingCode, @Field("title") String title, Continuation<? super Unit> continuation);
}
