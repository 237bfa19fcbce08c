package calendar.dependencies

import androidx.fragment.app.Fragment
import app.di2.CalendarDependenciesModule
import providers.ContextModule
import config.server.ServerConfig
import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.common.di.HasDependencies

/**
 * Builds the calendar component once and keeps it for the life of the process.
 */
object CalendarComponentHolder {

    private var component: CalendarComponent? = null

    fun initialize(fragment: Fragment) {
        // Later calls return early, so the first fragment's context and dependencies are kept.
        if (component != null) {
            return
        }
        val context = fragment.requireContext()
        // Look in the activity and its application first, then walk up the parent fragments
        val dependencies = try {
            fragment.activity?.let { activity ->
                (activity as? HasDependencies)?.dependencies
                    ?.get(CalendarDependencies::class.java) as? CalendarDependencies
                    ?: (activity.applicationContext as? HasDependencies)?.dependencies
                        ?.get(CalendarDependencies::class.java) as? CalendarDependencies
                    ?: throw IllegalArgumentException("Dependencies not found for ${CalendarDependencies::class.java}")
            }
        } catch (e: IllegalArgumentException) {
            // Missing activity-level dependencies, or no activity at all, fall through to the
            // parent-fragment search.
            null
        } ?: run {
            var parentFragment = fragment.parentFragment
            // The nearest parent fragment that provides the dependencies wins.
            while (parentFragment != null) {
                val found = (parentFragment as? HasDependencies)?.dependencies
                    ?.get(CalendarDependencies::class.java) as? CalendarDependencies
                if (found != null) {
                    return@run found
                }
                parentFragment = parentFragment.parentFragment
            }
            // Thrown when neither the activity, its application, nor any parent fragment provides
            // them.
            throw IllegalArgumentException("Dependencies not found for ${CalendarDependencies::class.java}")
        }

        // The server environment is set before the component is built.
        ServerConfig.setEnvironment(dependencies.configuration)

        component = DaggerCalendarComponent.builder()
            .contextModule(ContextModule(context))
            .calendarDependenciesModule(CalendarDependenciesModule(dependencies))
            .build()
    }

    fun getComponent(): CalendarComponent? = component
}
