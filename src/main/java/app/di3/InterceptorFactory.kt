/*
 * Reads MeetingDependencies to build either an ApiTokenAuthenticationInterceptor for id 0 or, for
 * any other id, the result of dependencies.okHttpClient.build().
 */
package app.di3

import javax.inject.Provider
import heap.android.tracking.ActivityScopeModule
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor
import net.evvotec.anymeeting.meeting.api.MeetingDependencies

class InterceptorFactory<T>(
    private val module: ActivityScopeModule,
    private val provider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        0 -> {
            val dependencies = provider.get() as MeetingDependencies
            // The scope string is fixed here, and only the token provider comes from the
            // dependencies.
            ApiTokenAuthenticationInterceptor(
                "scope.firebird",
                dependencies.tokenProvider
            )
        }
        else -> {
            val dependencies = provider.get() as MeetingDependencies
            // Each get() calls build() on dependencies.okHttpClient again and does not reuse an
            // earlier result.
            dependencies.okHttpClient.build()
        }
    }
}
