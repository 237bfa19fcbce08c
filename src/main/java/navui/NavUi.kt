package navui

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.core.view.forEach
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import com.google.android.material.navigation.NavigationBarView
import java.lang.ref.WeakReference

/**
 * Checks whether this destination or any of its parents has the given ID.
 */
private fun NavDestination.hasDestinationWithId(@IdRes id: Int) =
    this.hierarchy.any { it.id == id }

/**
 * Sets up a [NavigationBarView] for use with a [NavController]. This navigates with the
 * [NavController] when the user presses an item in the [NavigationBarView] and
 * automatically updates the selected item when the destination changes.
 *
 * @param navController The NavController that provides the hierarchy to show in the
 * [NavigationBarView]
 */
fun NavigationBarView.setupWithNavController(navController: NavController) {
    // Selection result comes from onNavDestinationSelected, so an item that cannot be navigated to
    // is not shown as selected.
    setOnItemSelectedListener { item ->
        onNavDestinationSelected(item, navController)
    }

    // The controller can outlive this view; holding it weakly keeps the listener from retaining
    // the view.
    val weakReference = WeakReference(this)
    navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(
            controller: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {
            // Once the view is collected, the listener unregisters itself on the next destination
            // change instead of staying attached.
            val view = weakReference.get()
            if (view == null) {
                navController.removeOnDestinationChangedListener(this)
                return
            }
            view.run {
                // An item is checked when the destination or any parent matches its id, so nested
                // destinations keep their top-level tab selected.
                menu.forEach { item ->
                    if (destination.hasDestinationWithId(item.itemId)) {
                        item.isChecked = true
                    }
                }
            }
        }
    })
}
