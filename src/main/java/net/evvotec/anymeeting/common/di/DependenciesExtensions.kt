package net.evvotec.anymeeting.common.di

import android.content.Context
import androidx.fragment.app.Fragment

inline fun <reified T> Fragment.findParentFragment(): T? {
    return parentFragment as? T
}

/**
 * Parent fragment wins over the activity; throws when neither implements T.
 */
inline fun <reified T> Fragment.findParentWithInterface(): T {
    return parentFragment as? T
        ?: activity as? T
        ?: throw NullPointerException()
}

/**
 * Returns either parent fragment that implements the dependencies interface, if there is one,
 * or the associated activity.
 */
inline fun <reified T : Dependencies> Fragment.findDependencies(): T {
    return findParentWithInterface()
}

/**
 * Throws when the context itself does not implement T, e.g. an application context.
 */
inline fun <reified T : Dependencies> Context.findActivityDependencies(): T {
    return this as? T ?: throw NullPointerException()
}
