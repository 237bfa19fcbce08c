/*
 * Adapts one Observer type to several unrelated callbacks, choosing by kind and casting first,
 * second and the value to the types that branch expects. Kind 0 turns request errors into the
 * low-bandwidth alert and kind 1 forwards to the echo-mute alert. Kinds 2 and 3 forward Boolean
 * values to the pager backdrop and screen-share user-name handlers, and every other kind goes to
 * the security settings limit handler. Nothing checks the casts at construction, so pairing a kind
 * with the wrong objects fails with ClassCastException when a value arrives.
 */
package app.meeting.alerts

import androidx.lifecycle.Observer
import app.audio.AudioSettingsFormatter
import app.databinding.ScreenShareBinding
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.setEvent as emitEvent
import meeting.errors.MeetingErrorWithDetails
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment
import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsFragment
import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsViewModel

class ObserverRouter(val first: Any, val second: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val owner = first as AlertMessageLiveData
                val dataMapper = second as AudioSettingsFormatter
                val event = value as Event<MeetingErrorWithDetails>
                event.consumeIf {
                    // A null error or a null type falls back to 0, which matches no case. For
                    // example, type 3 emits the alert and the lambda returns true, while type 0 or
                    // 5 emits nothing and returns false.
                    val errorCode = event.peekContent()?.type ?: 0
                    when (errorCode) {
                        // 3 is the low-bandwidth error code
                        3 -> {
                            owner.emitEvent(
                                AlertMessage(
                                    null,
                                    null,
                                    R.string.low_bandwidth_dialog_text,
                                    R.string.low_bandwidth_dialog_title,
                                    null,
                                    R.string.ok
                                )
                            )
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            }
            1 -> {
                AlertMessageLiveData.dispatchAlert(
                    first as AlertMessageLiveData,
                    second as AudioSettingsFormatter,
                    value as Event<Boolean>
                )
            }
            2 -> {
                PagerMeetingFragment.updateBackdropState(
                    first as PagerMeetingFragment,
                    second as PagerMeetingViewModel,
                    value as Boolean?
                )
            }
            3 -> {
                // Here the binding is expected in first and the fragment in second, the reverse of
                // kind 2's fragment-first order.
                ScreenShareInFragment.updateUserNameVisibility(
                    first as ScreenShareBinding,
                    second as ScreenShareInFragment,
                    value as Boolean?
                )
            }
            else -> {
                MeetingSecuritySettingsFragment.onLimitReached(
                    first as MeetingSecuritySettingsViewModel,
                    second as MeetingSecuritySettingsFragment,
                    value as Boolean?
                )
            }
        }
    }
}
