/*
 * Hands the event's consumeIf a check built from the current conference service, the stored call
 * count, the remote survey frequency and the device language. It then returns the same event
 * unchanged to the caller.
 */
package net.evvotec.anymeeting.ui.features.main

import app.api.RemoteConfigManager
import java.util.Locale
import app.livedata3.Event
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class RatingPromptRegistrar(private val viewModel: MainActivityViewModel) : (Event<CallRatingData?>?) -> Event<CallRatingData?>? {
    override fun invoke(event: Event<CallRatingData?>?): Event<CallRatingData?>? {
        // A null event skips the check entirely and null is returned; the lambda ignores its
        // argument.
        event?.consumeIf { _ ->
            val service = viewModel.conferenceObserver.service.value as IBinderConferenceConnection?
            val isSurveyShown = service != null && service.isSurveyInMeetingShown
            val callCount = viewModel.settings.callCount
            // Example: survey not shown, frequency 5, call count 10, English gives false since 10
            // % 5 == 0; count 11 gives true. A frequency of 0 or less also gives false, and the
            // short-circuit keeps the modulo from dividing by zero.
            val surveyFrequency = RemoteConfigManager.getSurveyFrequency()

            // false only when the survey was not shown, the call count matches the frequency and the language is English
            isSurveyShown ||
                    !(
                        surveyFrequency <= 0 ||
                        callCount % surveyFrequency == 0
                    ) ||
                    Locale.getDefault().language != "en";
        }
        return event
    }
}
