/*
 * Finds JoinDependencies for a fragment and builds one DaggerComponent from them and the
 * fragment's context, caching it against the fragment's activity. getComponent returns null until
 * initialize has succeeded, and also after a lookup that failed.
 */
package app.join

import android.app.Activity
import androidx.fragment.app.Fragment
import di.ContextHolder
import di.JoinDependenciesHolder
import net.evvotec.anymeeting.common.di.HasDependencies
import net.evvotec.anymeeting.join.api.JoinDependencies
import java.lang.ref.WeakReference

/**
 * Builds the join component once per activity, looking up [JoinDependencies] in the activity,
 * then in its application and finally in the parent fragments.
 */
internal object JoinDependencyLocator {

    /**
     * Holds the component built for the current activity; later calls to initialize from that
     * activity reuse it whatever fragment they pass.
     */
    private var instance: DaggerComponent? = null

    /**
     * Weak, so the cached activity can still be collected; a cleared reference matches only a
     * fragment that has no activity.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun initialize(fragment: Fragment) {
        // Reuse happens only when a component exists and the fragment's activity is the very same
        // instance (identity, not equals).
        if (instance != null && activityRef?.get() === fragment.activity) {
            return
        }
        // Cleared first, so if the lookup below throws, getComponent returns null rather than the
        // component of an earlier activity.
        instance = null
        activityRef = null
        val context = fragment.requireContext()
        val activityDependencies = try {
            fragment.activity?.let {
                // Activity first, then its application.
                (it as? HasDependencies)?.dependencies?.get(JoinDependencies::class.java)
                    as? JoinDependencies
                    ?: (it.applicationContext as? HasDependencies)
                        ?.dependencies
                        ?.get(JoinDependencies::class.java)
                            as? JoinDependencies
                    ?: throw IllegalArgumentException(
                        "Dependencies not found for ${JoinDependencies::class.java}"
                    )
            }
        } catch (e: IllegalArgumentException) {
            // The throw inside let lands here, so a miss in both the activity and its application
            // falls through to the parent-fragment search; a fragment with no activity also goes
            // there.
            null
        }
        val dependencies = activityDependencies ?: run {
            var parentFragment: Fragment? = fragment.parentFragment
            var found: JoinDependencies? = null
            // Walks up the parent fragments, nearest first; the first one that yields
            // JoinDependencies wins, and reaching the top without a match throws.
            while (found == null) {
                if (parentFragment == null) {
                    throw IllegalArgumentException(
                        "Dependencies not found for ${JoinDependencies::class.java}"
                    )
                }
                found = (parentFragment as? HasDependencies)?.dependencies?.get(JoinDependencies::class.java)
                        as? JoinDependencies
                parentFragment = parentFragment.parentFragment
            }
            found
        }

        instance = DaggerComponent.ComponentBuilder()
            .setAppModule(ContextHolder(context))
            .setJoinModule(JoinDependenciesHolder(dependencies))
            .build() as DaggerComponent
        // If the fragment has no activity, activityRef stays null while the new component is kept.
        activityRef = fragment.activity?.let { WeakReference<Activity>(it) }
    }

    fun getComponent(): JoinComponent? {
        return instance
    }
}
