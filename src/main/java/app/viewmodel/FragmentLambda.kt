/*
 * A function object that always returns the fragment it was given at construction.
 */
package app.viewmodel

import androidx.fragment.app.Fragment

class FragmentLambda(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
