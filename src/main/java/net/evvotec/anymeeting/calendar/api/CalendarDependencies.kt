/*
 * Holds the configuration, HTTP client builder and token provider that the calendar feature
 * receives as its Dependencies.
 */
package net.evvotec.anymeeting.calendar.api

import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.common.di.Dependencies

import okhttp3.OkHttpClient

open class CalendarDependencies(
    val configuration: Configuration,
    val okHttpClientBuilder: OkHttpClient.Builder,
    val tokenProvider: ITokenProvider
) : Dependencies
