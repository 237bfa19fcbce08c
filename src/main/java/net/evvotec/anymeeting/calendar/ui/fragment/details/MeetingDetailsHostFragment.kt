/*
 * Holds a nested navigation host for the meeting details screens. The arguments this fragment
 * receives are passed straight on as the arguments of a navigation to the meeting details
 * destination. The host is looked up by its container id in the child fragment manager each time
 * it is needed.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.details

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.databinding.FragmentDetailsNavigationBinding
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import navigation.findNavHost
import navigation.navigate

class MeetingDetailsHostFragment() : BaseFragment() {

    override val binding: FragmentDetailsNavigationBinding? by FragmentViewBindingProperty(FragmentDetailsNavigationBinding::inflate)

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)

        // If findNavHost returns null, the arguments are dropped and no navigation happens.
        getNavHostFragment()?.let {
            it.navigate(R.id.meetingDetailsFragment, args)
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, and only when the nav host is found.
        getNavHostFragment()?.i()?.o(true)
    }

    private fun getNavHostFragment(): NavHostFragment? {
        return findNavHost(childFragmentManager, R.id.detailsNavHost)
    }

}
