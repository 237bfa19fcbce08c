package domain

/**
 * The host's meetings on the REST API (FirebirdHostRepositoryImpl), as the profile and the home
 * screen are handed it.
 */
interface MeetingApiRepository
