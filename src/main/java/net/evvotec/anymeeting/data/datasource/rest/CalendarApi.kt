/*
 * Declares the calendar connection calls as a Retrofit interface. The connection resource is read
 * for status, its sign-up URL is fetched, and the resource is deleted to disconnect. An
 * impersonation account can be checked for or posted. The status and URL responses are typed Any,
 * which leaves their shape to the converter.
 */
package net.evvotec.anymeeting.data.datasource.rest

import calendar.model.ConnectImpersonateRequest
import calendar.model.FeaturesResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit endpoints for calendar connection and features. Each method is a suspend call, and the
 * paths are absolute from the host root.
 */
interface CalendarApi {
    @GET("/api/v1/features")
    suspend fun getFeatures(): FeaturesResponse

    @GET("/api/v1/connection")
    suspend fun getUserCalendarStatus(): Any

    @GET("/api/v1/connection/url")
    suspend fun getCalendarSignUpUrl(): Any

    /**
     * Deleting the connection resource disconnects the calendar. It is the same path that the GET
     * reads for status.
     */
    @DELETE("/api/v1/connection")
    suspend fun disconnectCalendar()

    /**
     * The body is a bare Boolean telling whether an impersonation account exists. The POST on the
     * same path connects one.
     */
    @GET("/api/v1/connection/impersonate")
    suspend fun isImpersonateAccountExist(): Boolean

    @POST("/api/v1/connection/impersonate")
    suspend fun connectImpersonateAccount(@Body impersonateRequest: ConnectImpersonateRequest): Any
}
