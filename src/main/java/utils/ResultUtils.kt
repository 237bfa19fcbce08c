/*
 * Window set-up shared by the login screens.
 */
package utils

import android.app.Activity
import android.view.WindowManager

/**
 * Set-up of the screens that sign in for another app's request (the account-manager login).
 */
object ResultUtils {
    /**
     * The login form stays above the keyboard.
     */
    @JvmStatic
    fun prepareActivity(activity: Activity) {
        // Resize mode shrinks the window's content area while the keyboard is up, instead of
        // panning it.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
