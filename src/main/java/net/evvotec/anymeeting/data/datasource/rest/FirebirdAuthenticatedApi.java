/*
 * Retrofit interface for attendee login to a meeting. Both calls send a form-encoded POST to the
 * same path, with meetingCode filled into the URL, and resume the Continuation with the parsed
 * AttendantInfo.
 */
package net.evvotec.anymeeting.data.datasource.rest;

import app.janus.model.AttendantInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import kotlin.coroutines.Continuation;

public interface FirebirdAuthenticatedApi {
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    Object addAttendee(@Path("meetingCode") String meetingCode, @Field("name") String name, @Field("email") String email, @Field("password") String password, Continuation<? super AttendantInfo> continuation);

    /**
     * Same request, but it sends the credential in the "hashedPassword" field instead of
     * "password".
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    Object addAttendeeHashed(@Path("meetingCode") String meetingCode, @Field("name") String name, @Field("email") String email, @Field("hashedPassword") String hashedPassword, Continuation<? super AttendantInfo> continuation);
}
