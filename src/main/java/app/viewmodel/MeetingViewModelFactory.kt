/*
 * Builds the join and lobby view models, passing constructor dependencies taken from the join
 * component. Building the factory first injects three fields. After that, create matches the
 * requested class against four view model types and hands each one the shared injected objects.
 * Any other class goes to the plain no-argument factory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.audio.JoinErrorMapper
import app.join.JoinComponent
import session.UserInfoProvider as ProfileInteractor
import javax.inject.Inject
import net.evvotec.anymeeting.join.ui.join.JoinViewModel
import net.evvotec.anymeeting.join.ui.lobby.LobbyViewModel
import net.evvotec.anymeeting.join.ui.lock.LobbyLockViewModel
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationViewModel
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver

class MeetingViewModelFactory(component: JoinComponent) : ViewModelProvider.NewInstanceFactory() {

    @Inject
    lateinit var conferenceServiceConnectionObserver: ConferenceServiceConnectionObserver

    @Inject
    lateinit var profileInteractor: ProfileInteractor

    @Inject
    lateinit var startMeetingDataMapper: JoinErrorMapper

    /**
     * Fields are filled here by the join component, before any view model is created.
     */
    init {
        // Reading any of the lateinit fields before this call has run throws
        // UninitializedPropertyAccessException.
        component.injectMembers(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The branches are tried in order, and each tests whether the requested class is a
        // supertype of that view model. Asking for ViewModel itself therefore matches the first
        // branch and yields a JoinNavigationViewModel.
        return when {
            modelClass.isAssignableFrom(JoinNavigationViewModel::class.java) -> {
                JoinNavigationViewModel(
                    connectionObserver = conferenceServiceConnectionObserver,
                    repository = startMeetingDataMapper
                ) as T
            }
            modelClass.isAssignableFrom(JoinViewModel::class.java) -> {
                JoinViewModel(
                    userInfoProvider = profileInteractor,
                    meetingCodeValidator = startMeetingDataMapper
                ) as T
            }
            modelClass.isAssignableFrom(LobbyViewModel::class.java) -> {
                LobbyViewModel(
                    connectionObserver = conferenceServiceConnectionObserver,
                    meetingRepository = startMeetingDataMapper
                ) as T
            }
            modelClass.isAssignableFrom(LobbyLockViewModel::class.java) -> {
                // The observer's service is read at this point, so the view model holds whatever
                // service is current when it is created.
                LobbyLockViewModel(conferenceServiceConnectionObserver.service) as T
            }
            else -> super.create(modelClass)
        }
    }

}
