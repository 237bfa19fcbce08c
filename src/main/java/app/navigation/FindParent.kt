/*
 * Walks up the fragment hierarchy to find an enclosing fragment of a given type.
 */
package app.navigation

import androidx.fragment.app.Fragment

/**
 * The nearest fragment of type [T] among this fragment and its ancestors, or null when there is
 * none (the schedule screens sit in a nested nav host below ScheduleNavigationFragment).
 */
inline fun <reified T> Fragment?.findParent(): T? {
    var fragment = this
    while (fragment != null) {
        // The receiver itself is checked first, so a fragment that is already a T returns itself.
        // A null receiver returns null at once.
        if (fragment is T) return fragment
        fragment = fragment.parentFragment
    }
    return null
}
