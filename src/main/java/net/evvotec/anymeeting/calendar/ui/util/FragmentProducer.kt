/*
 * Wraps a fragment as a no-argument function that returns that same fragment on every call.
 */
package net.evvotec.anymeeting.calendar.ui.util

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentProducer(private val fragment: Fragment) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke():Fragment {
        return fragment
    }
}
