package domain.interactors

/**
 * The signed-in session as the view models see it; AuthInteractor implements it over the account
 * and auth services.
 */
interface MeetingSettings {
    suspend fun performLogout()
}
