/*
 * Hosts the home screen's bottom tab navigation and routes incoming arguments into its nested tabs
 * nav host. onViewCreated links the bottom navigation view to the child nav controller and
 * registers a back handler scoped to the view lifecycle. consumeArguments reads the "nav_graph"
 * argument, the key MainActivityViewModel puts for HOME targets, to pick the tab and then either
 * update or rebuild the tab's start screen.
 */
package net.evvotec.anymeeting.ui.features.main

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController
import app.navigation.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.navigation.findNavHostFragment
import app.navigation.mergeArguments
import app.navigation.navigateWithOptions
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.bindings.screens.FragmentMainContentBinding

class MainContentFragment : BaseFragment() {

    override val binding: FragmentMainContentBinding? by FragmentViewBindingProperty(
        FragmentMainContentBinding::inflate
    )

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        val navHostFragment: NavHostFragment? =
            childFragmentManager.findNavHostFragment(R.id.tabsNavHostFragment)
        // Bottom tab navigation
        val navController = navHostFragment?.navController
        // 0 means the key is absent, in which case no tab change or navigation happens.
        val navGraph: Int = args.getInt("nav_graph", 0)
        if (navGraph != 0) {
            val destinationId = navController?.currentDestination?.id
            val startId = navController?.graph?.findStartDestination()?.id
            // The graph id doubles as the bottom menu item id here.
            binding?.bottomNavigation?.selectedItemId = navGraph
            // At the start screen its arguments are merged in place; otherwise the stack is
            // cleared and the start screen is opened anew with the fragment's arguments.
            if (destinationId == startId) {
                navHostFragment?.childFragmentManager?.primaryNavigationFragment
                    ?.mergeArguments(arguments)
            } else {
                // Pops until popBackStack returns false, leaving an empty back stack; ends at once
                // if the controller is null.
                while (navController?.popBackStack() == true) { }
                navController?.navigateWithOptions(
                    destinationId = navController.graph.startDestination,
                    arguments = arguments
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navHostFragment: NavHostFragment? =
            childFragmentManager.findNavHostFragment(R.id.tabsNavHostFragment)
        // Bottom tab navigation
        val navController = navHostFragment?.navController
        if (navController != null) {
            binding?.bottomNavigation?.setupWithNavController(navController)
            // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
            activity?.onBackPressedDispatcher?.addCallback(
                viewLifecycleOwner,
                TabBackPressCallback(navController)
            )
        }
    }

    /**
     * Handles back pressed event on home screens.
     * Navigates up in the tabs controller; at its root, disables itself and passes the press to the activity.
     */
    private inner class TabBackPressCallback(private val navController: NavController) :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!navController.navigateUp()) {
                // Disabling first keeps the dispatcher from routing the forwarded press back to
                // this callback; it is not re-enabled here.
                isEnabled = false
                activity?.onBackPressed()
            }

        }
    }
}
