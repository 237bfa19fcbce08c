/*
 * Caches one Dagger-built calendar component for the activity that last initialized it. initialize
 * must run before getComponent returns non-null; it finds CalendarDependencies, sets the server
 * environment from them, then builds the component with the fragment's context.
 */
package calendar.dependencies

import android.app.Activity
import androidx.fragment.app.Fragment
import app.di2.CalendarDependenciesModule
import providers.ContextModule
import config.server.ServerConfig
import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.common.di.HasDependencies
import java.lang.ref.WeakReference

/**
 * Builds the calendar component once per activity and keeps it until another activity asks.
 */
object CalendarComponentHolder {

    private var component: CalendarComponent? = null

    /**
     * Weak so the holder does not keep a finished activity alive; once that activity is collected,
     * get() yields null and the next initialize rebuilds.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun initialize(fragment: Fragment) {
        // Later calls from the same activity return early and keep its context and dependencies.
        if (component != null && activityRef?.get() === fragment.activity) {
            return
        }
        // Cleared first so that if the lookup below throws, getComponent returns null rather than
        // the previous activity's component, and the next call retries.
        component = null
        activityRef = null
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
            // The throw above ends here as null, as does a fragment with no activity, so both fall
            // through to the parent-fragment walk.
            null
        } ?: run {
            var parentFragment = fragment.parentFragment
            while (parentFragment != null) {
                val found = (parentFragment as? HasDependencies)?.dependencies
                    ?.get(CalendarDependencies::class.java) as? CalendarDependencies
                if (found != null) {
                    return@run found
                }
                parentFragment = parentFragment.parentFragment
            }
            // Not caught: it leaves initialize with component and activityRef still null.
            throw IllegalArgumentException("Dependencies not found for ${CalendarDependencies::class.java}")
        }

        ServerConfig.setEnvironment(dependencies.configuration)

        component = DaggerCalendarComponent.builder()
            .contextModule(ContextModule(context))
            .calendarDependenciesModule(CalendarDependenciesModule(dependencies))
            .build()
        activityRef = fragment.activity?.let { WeakReference<Activity>(it) }
    }

    fun getComponent(): CalendarComponent? = component
}
