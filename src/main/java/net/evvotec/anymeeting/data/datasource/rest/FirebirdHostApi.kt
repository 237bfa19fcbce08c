/*
 * Declares the calls a signed-in host makes. They find the active meeting, check host status, join
 * through the host login, and read meeting details and the host profile. They also quick-start or
 * start a meeting, and end or rename one. The quick start answers with a ResultWithCode of String.
 * Start, end and rename return nothing, so they count as done unless the call throws.
 */
package net.evvotec.anymeeting.data.datasource.rest

import app.api.ResultWithCode
import app.janus.model.AttendantInfo
import app.janus.model.HostStatus
import app.janus.model.MeetingInfo
import app.model.session.UserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Endpoints for the host account. No Authorization parameter appears, so credentials must come
 * from the HTTP client.
 */
interface FirebirdHostApi {
    @GET("/api/host/meetings/active")
    suspend fun getActiveMeeting(): ResultWithCode<MeetingInfo>

    /**
     * Takes the meeting code in the path and answers with a HostStatus wrapped in ResultWithCode.
     */
    @GET("/api/meetings/{meetingCode}/host")
    suspend fun getIsHost(@Path("meetingCode") meetingCode: String): ResultWithCode<HostStatus>

    /**
     * Host login to a meeting uses the hostlogin path and sends no password field.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}/attendees/hostlogin")
    suspend fun addAttendee(@Path("meetingCode") meetingCode: String, @Field("name") name: String, @Field("email") email: String): AttendantInfo

    @GET("/api/meetings/{meetingCode}/detail")
    suspend fun getMeetingInfo(@Path("meetingCode") meetingCode: String): ResultWithCode<MeetingInfo>

    @GET("/api/host")
    suspend fun getUserInfo(): UserInfo

    /**
     * Sends no body and no meeting code. The String result comes wrapped in ResultWithCode.
     */
    @POST("/api/host/meetings")
    suspend fun meetingQuickStart(): ResultWithCode<String>

    /**
     * Starts the meeting named by the code in the path. Unlike meetingQuickStart, it returns no
     * result.
     */
    @POST("/api/host/meetings/{meetingCode}")
    suspend fun meetingStart(@Path("meetingCode") meetingCode: String)

    /**
     * Shares its path with setMeetingTitle. The form fields alone tell ending a meeting apart from
     * renaming it.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    suspend fun endMeeting(@Path("meetingCode") meetingCode: String, @Field("sessionId") sessionId: Int, @Field("statusId") statusId: Int)

    /**
     * The code is sent twice, in the path and as the meetingCode form field. The two are separate
     * parameters, so the caller has to pass both.
     */
    @FormUrlEncoded
    @POST("/api/meetings/{meetingCode}")
    suspend fun setMeetingTitle(@Path("meetingCode") meetingCode: String, @Field("meetingCode") fieldMeetingCode: String, @Field("title") title: String)
}
