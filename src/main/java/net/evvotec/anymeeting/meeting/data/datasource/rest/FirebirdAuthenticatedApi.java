/*
 * Retrofit definition of meeting endpoints for a signed-in host: finding the active meeting,
 * checking host status, starting, titling and ending meetings, and host or attendee login. Each
 * method is a Kotlin suspend call. Some results come wrapped in ResultWithCode, and others come as
 * the bare body or Unit.
 */
package net.evvotec.anymeeting.meeting.data.datasource.rest;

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

public interface FirebirdAuthenticatedApi {
    /**
     * Ending a meeting and setting its title both POST to the same path and are told apart only by
     * the form fields sent.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    Object endMeeting(@Path("meetingCode") String str, @Field("sessionId") int i, @Field("statusId") int i2, Continuation<? super Unit> continuation);

    @GET("/api/host/meetings/active")
    Object getActiveMeeting(Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    @GET("/api/meetings/{meetingCode}/host")
    Object getIsHost(@Path("meetingCode") String str, Continuation<? super ResultWithCode<HostStatus>> continuation);

    @GET("/api/meetings/{meetingCode}/detail")
    Object getMeetingInfo(@Path("meetingCode") String str, Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    /**
     * Host login sends only name and email, with no password fields.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/hostlogin")
    Object hostLogin(@Path("meetingCode") String str, @Field("name") String str2, @Field("email") String str3, Continuation<? super AttendantInfo> continuation);

    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    Object login(@Path("meetingCode") String str, @Field("name") String str2, @Field("email") String str3, @Field("password") String str4, @Field("hashedPassword") String str5, Continuation<? super AttendantInfo> continuation);

    /**
     * Takes no arguments, unlike meetingStart, which names the meeting in its path.
     */
    @POST("/api/host/meetings")
    Object meetingQuickStart(Continuation<? super ResultWithCode<String>> continuation);

    @POST("/api/host/meetings/{meetingCode}")
    Object meetingStart(@Path("meetingCode") String str, Continuation<? super Unit> continuation);

    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    Object setMeetingTitle(@Path("meetingCode") String str, @Field("meetingCode") String str2, @Field("title") String str3, Continuation<? super Unit> continuation);
}
