/*
 * Carries configuration, the token and user info providers, an OkHttp client builder and a
 * navigation activity class as read-only properties of one Dependencies implementation.
 */
package net.evvotec.anymeeting.meeting.api

import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.common.di.Dependencies
import okhttp3.OkHttpClient

open class MeetingDependencies(
    val configuration: Configuration,
    val tokenProvider: ITokenProvider,
    val userInfoProvider: IUserInfoProvider,
    val okHttpClient: OkHttpClient.Builder,
    val navigationActivity: Class<*>,
) : Dependencies
