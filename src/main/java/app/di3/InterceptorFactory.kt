package app.di3

import heap.android.tracking.ActivityScopeModule
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor
import net.evvotec.anymeeting.meeting.api.MeetingDependencies

class InterceptorFactory(
    private val module: ActivityScopeModule,
    private val provider: o5.a_2<Any>,
    val providerId: Int
) : o5.a_2<Any> {

    /**
     * Both branches read MeetingDependencies from the same provider.
     */
    override fun get(): Any = when (providerId) {
        0 -> {
            val dependencies = provider.get() as MeetingDependencies
            ApiTokenAuthenticationInterceptor(
                "scope.firebird",
                dependencies.getTokenProvider()
            )
        }
        else -> {
            val dependencies = provider.get() as MeetingDependencies
            // getOkHttpClient returns a builder here, so every call builds a new client.
            dependencies.getOkHttpClient().build()
        }
    }
}
