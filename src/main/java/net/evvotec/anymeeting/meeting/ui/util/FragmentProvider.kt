/*
 * Wraps a fragment as a function that returns that same instance.
 */
package net.evvotec.anymeeting.meeting.ui.util

import androidx.fragment.app.Fragment

class FragmentProvider<out F : Fragment>(private val fragment: F): () -> F {
    override fun invoke() = fragment
}
