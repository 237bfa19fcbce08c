/*
 * Declares calls made outside a signed-in host session. They obtain an API token by password or
 * from an STS token, look up login info by email, read the host with an explicit token, check
 * whether an update is mandatory, and join a meeting as an attendee. Meetings are looked up by a
 * code in the path or by a shortcut URL. Some answers come wrapped in ResultWithCode and others as
 * bare models, so callers unwrap them differently.
 */
package net.evvotec.anymeeting.data.datasource.rest

import app.api.ResultWithCode
import app.janus.model.AttendantInfo
import app.janus.model.MeetingInfo
import app.model.session.AccessToken
import app.model.session.AdStsInfo
import app.model.session.UpdateInfo
import app.model.session.UserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Unauthenticated Retrofit endpoints for tokens, login info, version checks and attendee login. No
 * Authorization header is added except where getUserInfo takes one.
 */
interface FirebirdApi {
    /**
     * Password grant: the username and password are sent as form fields.
     */
    @POST("/usertoken")
    @FormUrlEncoded
    suspend fun getApiToken(@Field("grant_type") grantType: String, @Field("UserName") code: String, @Field("Password") password: String): AccessToken

    /**
     * An overload on a different path that exchanges an STS token for an API token.
     */
    @POST("/ststoken")
    @FormUrlEncoded
    suspend fun getApiToken(@Field("grant_type") grantType: String, @Field("sts_token") code: String): AccessToken

    /**
     * The email is sent as a query parameter, and the answer comes wrapped in ResultWithCode.
     */
    @GET("/api/user/login-info")
    suspend fun getLoginInfo(@Query("email") login: String): ResultWithCode<AdStsInfo>

    /**
     * The caller supplies the full Authorization header value, because this interface is created
     * without an auth interceptor.
     */
    @GET("/api/host")
    suspend fun getUserInfo(@Header("Authorization") accessToken: String): UserInfo

    /**
     * All four values go in the query string, and Retrofit writes isSfu as true or false.
     */
    @GET("/api/MobileVersion")
    suspend fun checkUpdateIsMandatory(@Query("version") version: String, @Query("reseller") reseller: String, @Query("deviceOS") deviceOs: String, @Query("isSfu") isSfu: Boolean): UpdateInfo

    /**
     * Same path as FirebirdHostApi.getMeetingInfo. Whether credentials go with the request depends
     * on which client sends it.
     */
    @GET("/api/meetings/{meetingCode}/detail")
    suspend fun getMeetingInfo(@Path("meetingCode") meetingCode: String): ResultWithCode<MeetingInfo>

    /**
     * Name, email and password go as form fields. An empty password is still sent, as an empty
     * field.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    suspend fun addAttendee(@Path("meetingCode") meetingCode: String, @Field("name") name: String, @Field("email") email: String, @Field("password") password: String): AttendantInfo

    /**
     * The same login path as addAttendee, but it sends "hashedPassword" instead of "password".
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/login")
    suspend fun addAttendeeHashed(@Path("meetingCode") meetingCode: String, @Field("name") name: String, @Field("email") email: String, @Field("hashedPassword") hashedPassword: String): AttendantInfo

    /**
     * Unlike getMeetingInfo, the MeetingInfo comes back bare, with no ResultWithCode around it.
     */
    @GET("/api/meetings/shortcutURL/{meetingShortcutURL}")
    suspend fun getMeetingInfoByShortcutUrl(@Path("meetingShortcutURL") meetingShortcutUrl: String): MeetingInfo
}
