package launcher

import android.os.Bundle
import androidx.annotation.IdRes

/**
 * Data containing directions to navigate to a given destination
 */
data class NavigationData(
    @IdRes val id: Int,
    val data: Bundle?,
    val popUpTo: List<Int> = emptyList()
)
