package net.evvotec.anymeeting.data.datasource.rest;

import app.api.ResultWithCode;

import app.janus.model.AttendantInfo;
import app.janus.model.MeetingInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

import app.model.session.AccessToken;
import app.model.session.AdStsInfo;
import app.model.session.UpdateInfo;
import app.model.session.UserInfo;

/**
 * Unauthenticated Retrofit endpoints for tokens, login info, version checks and attendee login. No
 * Authorization header is added except where getUserInfo takes one.
 */
public interface FirebirdApi {
    /**
     * Password grant: the username and password are sent as form fields.
     */
    @POST("/usertoken")
    @FormUrlEncoded
    Object getApiToken(@Field("grant_type") String grantType, @Field("UserName") String userName, @Field("Password") String password, Continuation<? super AccessToken> continuation);

    /**
     * An overload on a different path that exchanges an STS token for an API token.
     */
    @POST("/ststoken")
    @FormUrlEncoded
    Object getApiToken(@Field("grant_type") String grantType, @Field("sts_token") String stsToken, Continuation<? super AccessToken> continuation);

    @GET("/api/user/login-info")
    Object getLoginInfo(@Query("email") String email, Continuation<? super ResultWithCode<AdStsInfo>> continuation);

    /**
     * The caller supplies the full Authorization header value, because this interface is created
     * without an auth interceptor.
     */
    @GET("/api/host")
    Object getUserInfo(@Header("Authorization") String authorization, Continuation<? super UserInfo> continuation);

    @GET("/api/MobileVersion")
    Object checkUpdateIsMandatory(@Query("version") String version, @Query("reseller") String reseller, @Query("deviceOS") String deviceOs, @Query("isSfu") boolean isSfu, Continuation<? super UpdateInfo> continuation);

    @GET("/api/meetings/{meetingCode}/detail")
    Object getMeetingInfo(@Path("meetingCode") String meetingCode, Continuation<? super ResultWithCode<MeetingInfo>> continuation);

    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    Object addAttendee(@Path("meetingCode") String meetingCode, @Field("name") String name, @Field("email") String email, @Field("password") String password, Continuation<? super AttendantInfo> continuation);

    /**
     * The same login path as addAttendee, but it sends "hashedPassword" instead of "password".
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    Object addAttendeeHashed(@Path("meetingCode") String meetingCode, @Field("name") String name, @Field("email") String email, @Field("hashedPassword") String hashedPassword, Continuation<? super AttendantInfo> continuation);

    @GET("/api/meetings/shortcutURL/{meetingShortcutURL}")
    Object getMeetingInfoByShortcutUrl(@Path("meetingShortcutURL") String meetingShortcutUrl, Continuation<? super MeetingInfo> continuation);
}
