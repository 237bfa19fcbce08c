/*
 * Lambda that returns the same wrapped fragment on every invocation.
 */
package net.evvotec.anymeeting.join.ui.util

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment): () -> Fragment {
    override fun invoke(): Fragment = fragment
}
