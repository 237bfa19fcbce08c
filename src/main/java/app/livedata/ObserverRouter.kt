/*
 * Second dispatcher with the same contract as CallbackRouter: the owner passes itself and an id,
 * and onChanged casts both back by id before calling the matching handler. Unlike CallbackRouter
 * its when ends in an else branch, so any id not listed, including 10, 18 and ids above 19, is
 * treated as a SignUpFragment target and throws ClassCastException when the target is anything
 * else. Owners may mix the two routers on one mediator, since the ids of each only have meaning
 * inside their own class.
 */
package app.livedata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.attendee.list.AttendeeItem
import app.meeting.effects.RaisedHandsLiveData
import app.meeting.service.ConferenceStateObserver
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.model.attendee.Attendee
import app.screenshare.overlay.AnnotationOverlayWindow
import drawing.DrawingAvailability
import launcher.ShortcutsLiveData
import meeting.video.state.ScreenShareLiveData
import meeting.video.state.VideoTilesLiveData
import net.evvotec.anymeeting.meeting.ui.features.talkingindicator.TalkingIndicatorFragment
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.features.signup.SignUpFragment
import video.VideoModeIndicatorLiveData

// Forwards a LiveData change to the handler selected by switchId.
class ObserverRouter(val target: Any, val switchId: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (switchId) {
            // The emitted value is ignored; the target rereads all of its sources.
            0 -> SecuritySettingsLiveData.onConnectingChanged(target as SecuritySettingsLiveData)
            1 -> {
                val liveData = target as MeetingLockedLiveData
                val connectingVisibility = value as Boolean
                // Only a false connecting visibility sets the locked flag to true; a true emission
                // leaves the current value as it is.
                if (!connectingVisibility) liveData.value = true
            }
            2 -> FullscreenStateLiveData.onVideoFlagChanged(target as FullscreenStateLiveData, value as Boolean)
            3 -> (target as MeetingNotificationsMediator).onChatOpenChanged(value as Boolean)
            4 -> (target as ChatNotesButtonMediator).onRestrictedChanged(value as Boolean)
            5 -> (target as NeitherActiveMediator).onFirstSourceChanged(value as Boolean)
            6 -> VideoVisibilityLiveData.onVideoMutedChanged(target as VideoVisibilityLiveData)
            7 -> (target as RaisedHandsLiveData).onHostChanged(value as AttendeeItem)
            8 -> DrawingAvailability.onDrawEnabledChanged(target as DrawingAvailability, value as Boolean)
            9 -> AnnotationOverlayWindow.onAnnotationsUpdated(
                target as AnnotationOverlayWindow,
                value as Collection<Attendee>
            )
            // Ids 10 and 18 named handlers no class of this tree has (their targets observe those
            // sources themselves), and no router is built with them:
            // 10 -> E2eeStateLiveData.onE2eeEnabledChanged(target as E2eeStateLiveData, value as Boolean)
            11 -> (target as TalkingIndicatorFragment).updateSpeakerNames(value as List<String>)
            // Same handler as id 16 in CallbackRouter, so one indicator can observe sources
            // through both routers.
            12 -> (target as VideoModeIndicatorLiveData).updateIndicator()
            13 -> (target as ScreenShareLiveData).onMeetingInfoChanged(value as MeetingJoinInfo)
            // postValue hands the list to the main thread asynchronously, so the tiles see it only
            // after the current main-thread task ends, and a second post before then replaces the
            // first.
            14 -> (target as VideoTilesLiveData as MutableLiveData<List<*>?>).postValue(value as List<*>?)
            15 -> (target as ConferenceConnectionService).handleDisconnect(value as Boolean)
            16 -> ConferenceStateObserver.onConferenceStateChanged(
                target as ConferenceStateObserver,
                value as ConferenceState
            )
            17 -> (target as MainActivity).onMeetingErrorChanged(value as Boolean)
            // 18 -> HomeFragment.forwardMeetingFinished(target as HomeFragment, value as String)
            19 -> (target as ShortcutsLiveData).updateShortcuts()
            else -> (target as SignUpFragment).handleSignUpResult(value as Boolean)
        }
    }
}
