/*
 * Entry screen that either forwards a user straight to the main content or shows start and join
 * buttons. The choice is made in onCreateView. When the view model allows start, it navigates away
 * and returns null, so no layout is inflated. Otherwise it refreshes the auth state in the
 * activity-scoped view model, sets the analytics user flag and inflates the layout through the
 * base class. An options menu adds a settings entry. Each button and the settings item logs an
 * analytics event and then navigates to the login, join-meeting or settings screen.
 */
package net.evvotec.anymeeting.ui.features.start

import app.analytics.AnalyticsUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.ActionOnlyNavDirections
import dagger.hilt.android.AndroidEntryPoint
import app.navigation.navigateFromFragmentSafely as navigateFromFragment
import app.navigation.navigateWithDirections
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.bindings.screens.StartBinding as FragmentStartBinding
import net.evvotec.anymeeting.ui.features.main.MainActivityViewModel
import net.evvotec.logger.Analytics

@AndroidEntryPoint
class StartFragment : Hilt_StartFragment() {

    override val analyticScreenName = "start_screen"

    override val binding: FragmentStartBinding? by FragmentViewBindingProperty(FragmentStartBinding::inflate)

    private val viewModel: StartViewModel by viewModels()

    private val activityViewModel: MainActivityViewModel by activityViewModels()

    override fun initToolbar() {
        setToolbarIcon(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the settings
        // item does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.settings, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The logged-in flag is recorded before the branch, so it is set whether the user is
        // forwarded or stays on this screen.
        Analytics.setIsLoggedIn(viewModel.isStartAllowed())

        if (viewModel.isStartAllowed()) {
            navigateFromFragment(R.id.action_to_mainContentFragment)
            // Returning null means no view exists, so onViewCreated is not called and the button
            // listeners are never set.
            return null
        }

        // activityViewModels gives the same instance the host activity holds, so the refresh is
        // visible outside this fragment.
        activityViewModel.refreshAuthState()

        AnalyticsUtils.setIntermediaUser(false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true consumes the tap, and any other item falls through to the superclass.
        if (item.itemId == R.id.settings_item) {
            navigateFromFragment(R.id.action_to_nav_settings)
            Analytics.logEvent("Mobile App - Start screen - Tap Settings")

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            startButton.setOnClickListener {
                Analytics.logEvent("Mobile App - Start screen - Tap Start Meeting")
                // ActionOnlyNavDirections wraps just the action id and passes no arguments to the
                // destination.
                navigateWithDirections(ActionOnlyNavDirections(R.id.action_to_loginFragment))
            }
            joinButton.setOnClickListener {
                Analytics.logEvent("Mobile App - Start screen - Tap Join Meeting")
                navigateWithDirections(ActionOnlyNavDirections(R.id.action_to_joinMeetingFragment))
            }
        }
    }
}
