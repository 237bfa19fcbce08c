/*
 * Retrofit definition of unauthenticated meeting endpoints: fetching meeting details by code or by
 * shortcut URL, and logging an attendee into a meeting. Each is a Kotlin suspend call.
 */
package net.evvotec.anymeeting.meeting.data.datasource.rest;

import app.api.ResultWithCode;
import app.janus.model.AttendantInfo;
import app.janus.model.MeetingInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import kotlin.coroutines.Continuation;

public interface FirebirdApi {
    @GET("/api/meetings/{meetingCode}/detail")
    Object getMeetingInfo(@Path("meetingCode") String str, Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    /**
     * Unlike the lookup by code, this returns the MeetingInfo directly, without a ResultWithCode
     * wrapper.
     */
    @GET("/api/meetings/shortcutURL/{meetingShortcutURL}")
    Object getMeetingInfoByShortcutUrl(@Path("meetingShortcutURL") String str, Continuation<? super MeetingInfo> continuation);

    /**
     * Fields are sent form-encoded in the request body.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    Object login(@Path("meetingCode") String str, @Field("name") String str2, @Field("email") String str3, @Field("password") String str4, @Field("hashedPassword") String str5, Continuation<? super AttendantInfo> continuation);
}
