/*
 * Maps each meeting view model class to a constructor call fed from the MeetingComponent. create
 * reads two shared objects from the component on every call, then walks the branches in order and
 * returns the first whose class the requested class can hold. Helpers such as
 * AudioSettingsFormatter, ConferenceDataMapper and OptionProvider are made new for each view model
 * from the component's context. Classes that match no branch fall to NewInstanceFactory, which
 * builds them through a public no-arg constructor.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.audio.AudioSettingsFormatter
import app.meeting.di.MeetingComponent
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeViewModel
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingViewModel
import net.evvotec.anymeeting.meeting.ui.features.common.media.MediaOptionsViewModel
import option.OptionProvider
import net.evvotec.anymeeting.meeting.ui.features.talkingindicator.TalkingIndicatorViewModel
import net.evvotec.anymeeting.meeting.ui.features.chatrecipients.MeetingChatRecipientsViewModel
import net.evvotec.anymeeting.meeting.ui.features.chat.MeetingChatViewModel
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeViewModel
import net.evvotec.anymeeting.meeting.ui.features.notes.MeetingNotesViewModel
import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsViewModel
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsViewModel
import app.e2ee.host.DisableEndToEndHostViewModel
import app.e2ee.host.EnableEndToEndHostViewModel
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.video.VideoViewModel
import net.evvotec.anymeeting.meeting.ui.features.videoout.FloatingVideoViewModel
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInViewModel
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutViewModel
import app.meeting.annotation.AnnotationViewModel
import net.evvotec.anymeeting.meeting.ui.features.MeetingHostViewModel
import net.evvotec.anymeeting.meeting.ui.features.toolbar.ToolbarViewModel

/**
 * Builds the meeting screen's view models from the meeting component, so they share the
 * interactors the conference service works on; any other class goes to the default no-arg
 * factory.
 */
class ViewModelFactory(private val component: MeetingComponent) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The casts to T hold because a branch is taken only when T's class is the built class or one
     * of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Both objects are fetched on every create call, including calls that fall to the default
        // factory, which uses neither.
        val meetingInteractor = component.meetingStateStore()
        val meetingConfigInteractor = component.meetingViewModel()
        // isAssignableFrom matches the requested class or any of its supertypes, so order matters:
        // asking for ViewModel itself matches the first branch and returns an
        // EndToEndAttendeeViewModel. A later branch is reached only if no earlier branch's class
        // is assignable to the request.
        return when {
            modelClass.isAssignableFrom(EndToEndAttendeeViewModel::class.java) ->
                EndToEndAttendeeViewModel(meetingInteractor, meetingConfigInteractor) as T
            modelClass.isAssignableFrom(EnableEndToEndHostViewModel::class.java) ->
                EnableEndToEndHostViewModel(meetingInteractor, meetingConfigInteractor) as T
            modelClass.isAssignableFrom(DisableEndToEndHostViewModel::class.java) ->
                DisableEndToEndHostViewModel(meetingInteractor, meetingConfigInteractor) as T
            // The video view models each get a new ConferenceDataMapper and whatever
            // component.eglBase() returns, next to the interactors they need.
            modelClass.isAssignableFrom(FloatingVideoViewModel::class.java) ->
                FloatingVideoViewModel(
                    meetingInteractor,
                    meetingConfigInteractor,
                    ConferenceDataMapper(component.context()),
                    component.eglBase()
                ) as T
            // AttendeeViewModel is the only view model given meetingController(), placed first in
            // its arguments.
            modelClass.isAssignableFrom(AttendeeViewModel::class.java) ->
                AttendeeViewModel(
                    component.meetingController(),
                    meetingInteractor,
                    meetingConfigInteractor,
                    AudioSettingsFormatter(component.context())
                ) as T
            // Argument order differs between branches (recipients take repository, interactor,
            // formatter; chat takes repository, formatter, config, interactor), so each call
            // follows its own constructor.
            modelClass.isAssignableFrom(MeetingChatRecipientsViewModel::class.java) ->
                MeetingChatRecipientsViewModel(
                    component.chatRepository(),
                    meetingInteractor,
                    AudioSettingsFormatter(component.context())
                ) as T
            modelClass.isAssignableFrom(MeetingChatViewModel::class.java) ->
                MeetingChatViewModel(
                    component.chatRepository(),
                    AudioSettingsFormatter(component.context()),
                    meetingConfigInteractor,
                    meetingInteractor
                ) as T
            modelClass.isAssignableFrom(MeetingNotesViewModel::class.java) ->
                MeetingNotesViewModel(meetingInteractor, meetingConfigInteractor) as T
            modelClass.isAssignableFrom(MeetingSettingsViewModel::class.java) ->
                MeetingSettingsViewModel(
                    AudioSettingsFormatter(component.context()),
                    meetingConfigInteractor,
                    meetingInteractor
                ) as T
            // MeetingSecuritySettingsViewModel needs only meetingConfigInteractor.
            modelClass.isAssignableFrom(MeetingSecuritySettingsViewModel::class.java) ->
                MeetingSecuritySettingsViewModel(meetingConfigInteractor) as T
            modelClass.isAssignableFrom(PagerMeetingViewModel::class.java) ->
                PagerMeetingViewModel(meetingConfigInteractor, meetingInteractor, AudioSettingsFormatter(component.context()), component.chatRepository()) as T
            modelClass.isAssignableFrom(VideoViewModel::class.java) ->
                VideoViewModel(
                    meetingInteractor,
                    meetingConfigInteractor,
                    ConferenceDataMapper(component.context()),
                    component.eglBase()
                ) as T
            // ScreenShareInViewModel is the one video branch built without
            // meetingConfigInteractor.
            modelClass.isAssignableFrom(ScreenShareInViewModel::class.java) ->
                ScreenShareInViewModel(
                    meetingInteractor,
                    ConferenceDataMapper(component.context()),
                    component.eglBase()
                ) as T
            modelClass.isAssignableFrom(ScreenShareOutViewModel::class.java) ->
                ScreenShareOutViewModel(
                    meetingConfigInteractor,
                    meetingInteractor,
                    AudioSettingsFormatter(component.context())
                ) as T
            // MediaOptionsViewModel is the only branch that builds an OptionProvider, from the
            // same context as its formatter.
            modelClass.isAssignableFrom(MediaOptionsViewModel::class.java) ->
                MediaOptionsViewModel(
                    meetingConfigInteractor,
                    meetingInteractor,
                    OptionProvider(component.context()),
                    AudioSettingsFormatter(component.context())
                ) as T
            // TalkingIndicatorViewModel reads only meetingInteractor.
            modelClass.isAssignableFrom(TalkingIndicatorViewModel::class.java) ->
                TalkingIndicatorViewModel(meetingInteractor) as T
            modelClass.isAssignableFrom(DrivingViewModel::class.java) ->
                DrivingViewModel(meetingConfigInteractor, meetingInteractor) as T
            modelClass.isAssignableFrom(ToolbarViewModel::class.java) ->
                ToolbarViewModel(meetingInteractor, meetingConfigInteractor, AudioSettingsFormatter(component.context())) as T
            modelClass.isAssignableFrom(AnnotationViewModel::class.java) ->
                AnnotationViewModel(meetingConfigInteractor, meetingInteractor) as T
            modelClass.isAssignableFrom(MeetingHostViewModel::class.java) ->
                MeetingHostViewModel(meetingConfigInteractor, meetingInteractor) as T
            else -> super.create(modelClass)
        }
    }
}
