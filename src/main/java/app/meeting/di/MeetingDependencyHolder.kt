/*
 * Holds one lazily built meeting component for the process. init first looks for
 * MeetingDependencies on the given context, then on its application context, and throws if neither
 * provides them. It then sets the server configuration environment and builds the component. Once
 * a component is stored, later init calls do nothing, and both getters return null until init has
 * succeeded.
 */
package app.meeting.di

import android.content.Context
import config.server.ServerConfig
import net.evvotec.anymeeting.common.di.HasDependencies
import net.evvotec.anymeeting.meeting.api.MeetingDependencies
import providers.ContextModule
import providers.NetworkModule

object MeetingDependencyHolder {

    private var instance: MeetingComponentImpl? = null

    fun init(context: Context) {
        if (instance == null) {
            var dependencies =
                (context as? HasDependencies)?.getDependencies()?.get(MeetingDependencies::class.java) as? MeetingDependencies
            if (dependencies == null) {
                dependencies =
                    (context.applicationContext as? HasDependencies)?.getDependencies()
                        ?.get(MeetingDependencies::class.java) as? MeetingDependencies
            }
            if (dependencies == null) {
                throw IllegalArgumentException("Dependencies not found for ${MeetingDependencies::class.java}")
            }
            ServerConfig.initServerConfigEnv(dependencies.configuration)
            // The stored component keeps the context passed to this call, not the application
            // context. The builder result is cast to the implementation type.
            instance = MeetingComponentImpl.Builder()
                .setAppModule(ContextModule(context))
                .setNetworkModule(NetworkModule(dependencies))
                .build() as MeetingComponentImpl
        }
    }

    fun getInstance(): MeetingComponent? {
        return instance
    }

    /**
     * The component the conference binder injects itself from; null until init has succeeded.
     */
    val conferenceBinderRegistration: MeetingComponent?
        get() = instance
}
