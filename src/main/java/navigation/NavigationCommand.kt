package navigation

import android.os.Bundle

/**
 * A navigation request posted to the main activity: the destination id, its arguments and the
 * destinations to pop first (the target is popped too when it is itself listed there).
 */
data class NavigationCommand(
    val id: Int,
    val data: Bundle? = null,
    val popUpTo: List<Int> = emptyList()
)
