/*
 * Account state for screens, offered three ways: a synchronous check, a LiveData to observe and a
 * suspending logout.
 */
package domain.interactors

import androidx.lifecycle.LiveData

/**
 * The signed-in state the screens read and the sign-out they start.
 */
interface MeetingSettings {
    fun hasActiveAccount(): Boolean

    suspend fun performLogout()

    fun observeLoggedIn(): LiveData<Boolean>
}
