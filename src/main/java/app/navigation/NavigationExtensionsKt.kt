package app.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import net.evvotec.logger.LoggerFactory
import androidx.navigation.Navigation
import net.serverdata.newmeeting.R

// Helper method to check if this fragment is the only one in the navigation stack
fun Fragment.hasNoOtherDestinations(): Boolean {
    // Returns false when no NavController can be reached, so an unknown stack is never reported as
    // having no other destinations.
    val navController = findNavControllerForFragment() ?: return false
    
    val currentDestinationId = navController.currentDestination?.id
    
    // Count destinations that are not navigation graphs AND not the current destination
    val otherDestinations = navController.backStack.filter { backStackEntry ->
        val destination = backStackEntry.destination
        // Exclude navigation graphs
        if (destination is NavGraph) return@filter false
        
        // Exclude current destination
        val destinationId = destination.id
        // Every entry with the current id is dropped, so repeated copies of the shown destination
        // never count as other destinations.
        if (currentDestinationId != null && destinationId == currentDestinationId) return@filter false
        
        true
    }
    
    // This is also true when the back queue holds only graph entries.
    return otherDestinations.isEmpty()
}

// Navigation that logs failures instead of throwing
fun NavController.navigateSafely(id: Int, args: Bundle? = null, navOptions: NavOptions? = null, extras: Navigator.Extras? = null) {
    try {
        navigate(id, args, navOptions, extras)
    } catch (e: Exception) {
        // Any failure, such as an id the current destination cannot reach, is logged and the
        // navigation is skipped without rethrowing.
        LoggerFactory.createLogger("NavController", "UI").e("Error trying to navigate to $id", e)
    }
}

// Navigates to the destination, or passes the arguments to the shown fragment if it is already there
fun NavHostFragment.navigateToDestination(destinationId: Int, args: Bundle? = null) {
    // If the target is already shown, its arguments are merged into the visible fragment instead
    // of stacking a second copy.
    if (navController.currentDestination?.id == destinationId) {
        childFragmentManager.primaryNavigationFragment?.mergeArguments(args)
        return
    }
    
    navController.navigateWithOptions(destinationId, args)
}

// Pops any existing instance of the target inclusively first, so at most one copy stays on the
// back stack, unless the caller gives its own options.
fun NavController.navigateWithOptions(destinationId: Int, arguments: Bundle? = null, options: NavOptions? = null) {
    val navOptions = options ?: NavOptions.Builder()
        .setPopUpTo(destinationId, true)
        .setLaunchSingleTop(true)
        .build()
    navigateSafely(destinationId, arguments, navOptions)
}

// Helper method for navigation with pop-up to specific destination
fun NavController.navigatePopUpTo(destinationId: Int, popUpToId: Int?) {
    // With a null popUpToId the options are null, and the default navigation behaviour applies.
    val options = popUpToId?.let { popUpToDestination ->
        NavOptions.Builder()
            .setPopUpTo(popUpToDestination, false)
            .setLaunchSingleTop(true)
            .build()
    }
    
    navigateSafely(destinationId, navOptions = options)
}

// Navigate from fragment with proper context
fun Fragment.navigateFromFragmentSafely(id: Int, args: Bundle? = null, navOptions: NavOptions? = null, extras: Navigator.Extras? = null) {
    // First, try to get the NavController that hosts this fragment
    val navController = findNavControllerOrNull()
    
    if (navController != null) {
        // Get the current destination, or the graph if the back stack is empty
        val currentDestination = navController.currentBackStackEntry?.destination 
            ?: navController.graph

        // Check if the action is available
        if (currentDestination.getAction(id) != null) {
            // Called without the logging wrapper only after getAction confirms the action exists
            // at the current destination.
            navController.navigate(id, args, navOptions, extras)
            return
        }
    }

    // Fallback to activity-based navigation
    findNavControllerFromActivity()?.let { navController ->
        navController.navigateSafely(id, args, navOptions, extras)
    }
}

// Safe navigation with NavDirections
fun Fragment.navigateWithDirections(directions: NavDirections) {
    // Any NavDirections type is accepted; its action id and arguments come from the interface.
    navigateFromFragmentSafely(id = directions.actionId, args = directions.arguments)
}

// Navigates up and returns whether it succeeded
fun Fragment.canNavigateUp(): Boolean {
    val navController = findNavControllerOrNull() ?: findNavControllerFromActivity()
    // Returns false when no controller is found or there is nothing to navigate up to.
    return navController?.navigateUp() ?: false
}

private fun Fragment.findNavControllerOrNull(): NavController? {
    // findNavController throws when the fragment is not inside a navigation host, and that case
    // becomes null.
    return try {
        findNavController()
    } catch (e: Exception) {
        null
    }
}

// Helper to find NavController from fragment or activity
fun Fragment.findNavControllerForFragment(): NavController? {
    return findNavControllerOrNull() ?: findNavControllerFromActivity()
}

// Helper to find NavController from activity
fun Fragment.findNavControllerFromActivity(): NavController? {
    try {
        activity?.let {
            return Navigation.findNavController(it, R.id.mainActivityNavHostFragment)
        }
    } catch (e: Exception) {
        // Ignore exceptions
    }
    return null
}

// Find NavHostFragment in FragmentManager
fun FragmentManager.findNavHostFragment(fragmentId: Int): NavHostFragment? {
    return findFragmentById(fragmentId) as? NavHostFragment
}

// Merges the bundle into this fragment's arguments
fun Fragment.mergeArguments(bundle: Bundle?) {
    // A null bundle leaves the arguments untouched; for keys present in both, the bundle's value
    // wins.
    if (bundle != null) {
        val currentArguments = arguments
        if (currentArguments != null) {
            currentArguments.putAll(bundle)
            setArguments(currentArguments)
        } else {
            setArguments(bundle)
        }
    }
}

// The graph's start destination, following nested graphs down to the destination shown first
fun NavGraph.findStartDestination(): NavDestination {
    var destination: NavDestination = this
    while (destination is NavGraph) {
        destination = destination.findNode(destination.startDestination) ?: break
    }
    return destination
}
