/*
 * Renders one scheduled-meeting row in a RecyclerView and turns taps into calls on a
 * MeetingActionListener. bind fills in the start time, the duration, the title, the organizer line
 * and the provider badge from a ScheduledMeetingData. It then shows exactly one of three action
 * buttons (start, enter or join), chosen by whether the user hosts a non-external meeting and
 * whether it has started. Holders are recycled, so bind sets every view it touches on each call,
 * including hiding the unused buttons.
 */
package app.home.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.bindings.schedule.ListItemCalendarBinding
import app.ui.helpers.setTextOrHide
import app.ui.helpers.setVisibleOrGone
import com.google.android.material.button.MaterialButton
import config.server.ServerConfig
import meetingdata.ScheduledMeetingData
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import net.serverdata.newmeeting.R
import config.server.MeetingTypes

class ScheduledMeetingViewHolder(
    private val binding: ListItemCalendarBinding,
    private val listener: MeetingActionListener
) : RecyclerView.ViewHolder(binding.root) {

    interface MeetingActionListener {
        fun onStartScheduledMeetingClick(meeting: ScheduledMeetingData)
        fun onJoinScheduledMeetingClick(meeting: ScheduledMeetingData)
    }

    /**
     * Built once per holder with the default locale current at construction, then reused for every
     * row this holder binds.
     */
    private val startLocalTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())

    fun bind(meeting: ScheduledMeetingData?) {
        // A null item leaves the row showing whatever it was last bound to.
        meeting ?: return
        val buttons = binding.buttonsLayout
        // External means a provider type is set and differs from MeetingTypes.defaultType(); a
        // null type counts as internal. Together with isOrganizer, this flag decides both the
        // crown icon and which button appears.
        val isExternal = meeting.externalMeetingType != null &&
                meeting.externalMeetingType != MeetingTypes.defaultType()
        binding.time.text = startLocalTimeFormat.format(Date(meeting.startTime))
        val totalDurationMillis = meeting.duration
        // The duration is read as milliseconds. For example, 5,400,000 gives 1 hour and 30 minutes
        // and the hour-and-minute string; 3,600,000 gives 1 and 0 and the hour-only string;
        // 2,700,000 gives 0 and 45 and the minute-only string. Anything under a minute shows as 0
        // minutes.
        val durationHours = totalDurationMillis / (60 * 60 * 1000) % 24
        val durationMinutes = totalDurationMillis / (60 * 1000) % 60
        binding.duration.text = with(itemView.context) {
            if (durationHours > 0 && durationMinutes > 0) {
                getString(
                    R.string.home_calendar_duration_short_hour_min, durationHours, durationMinutes
                )
            } else if (durationHours > 0) {
                getString(R.string.home_calendar_duration_short_hour, durationHours)
            } else {
                getString(R.string.home_calendar_duration_short_min, durationMinutes)
            }
        }
        binding.meetingTitle.setTextOrHide(meeting.meetingTitle)
        binding.name.text = meeting.organizer
        // The phone-call marker applies only when the user is the organizer; for other attendees
        // the provider label shows instead.
        val isPhoneCall = meeting.isOrganizer && meeting.isPhoneCall
        binding.phoneCallType.setVisibleOrGone(isPhoneCall)
        binding.externalOrganizer.setVisibleOrGone(!isPhoneCall)
        binding.externalOrganizerSeparator?.setVisibleOrGone(!isPhoneCall)

        // A phone call gets no badge. Otherwise a listed provider maps to its own label and logo,
        // any other non-null type to a generic external label, and a null type to no badge.
        val meetingOrganizer = if (!isPhoneCall) {
            meeting.externalMeetingType?.let { type ->
                when (type) {
                    MeetingTypes.Zoom -> MeetingOrganizer(R.string.home_calendar_zoom, R.drawable.ic_zoom)
                    MeetingTypes.GoToMeeting -> MeetingOrganizer(
                        R.string.home_calendar_gotomeeting, R.drawable.ic_logo_gotomeeting
                    )

                    MeetingTypes.Teams -> MeetingOrganizer(R.string.home_calendar_teams, R.drawable.ic_logo_teams)
                    MeetingTypes.BlueJeans -> MeetingOrganizer(R.string.home_calendar_bluejeans, R.drawable.ic_blue_jeans)
                    MeetingTypes.WebEx -> MeetingOrganizer(R.string.home_calendar_webex, R.drawable.ic_webex)
                    MeetingTypes.GoogleMeet -> MeetingOrganizer(R.string.home_calendar_google, R.drawable.ic_googlemeet)
                    MeetingTypes.AnyMeeting -> MeetingOrganizer(
                        R.string.home_calendar_anymeeting, R.drawable.ic_logo_anymeeting
                    )

                    MeetingTypes.OnlineMeeting -> MeetingOrganizer(
                        R.string.home_calendar_onlinemeeting, R.drawable.ic_logo_onlinemeeting
                    )

                    MeetingTypes.UniVergeMeet -> MeetingOrganizer(
                        R.string.home_calendar_univerge_blue_meet, R.drawable.ic_logo_ubmeet
                    )

                    else -> MeetingOrganizer(
                        R.string.home_calendar_other_external, R.drawable.ic_other_meeting
                    )
                }
            }
        } else {
            null
        }
        if (meetingOrganizer != null) {
            binding.externalOrganizer.setText(meetingOrganizer.title)
        }
        // Passing null clears the icon, so a recycled row never keeps an earlier provider logo.
        binding.externalOrganizer.setCompoundIcon(meetingOrganizer?.icon)
        binding.name.setCompoundIcon(
            if (meeting.isOrganizer && !isExternal) R.drawable.ic_calendar_host_crown else null
        )
        // In all three branches, enabled follows canBeStarted, so a visible button can still be
        // greyed out.
        fun configureButton(button: MaterialButton, enabled: Boolean, listener: View.OnClickListener) {
            button.visibility = View.VISIBLE
            button.isEnabled = enabled
            button.setOnClickListener(listener)
        }
        // A host of an internal meeting sees enter once it has started and start before that;
        // every other case sees join. The two unused buttons are set INVISIBLE, not GONE, which
        // keeps their space in the layout.
        val activeButton = if (meeting.isOrganizer && !isExternal) {
            if (meeting.isStarted) {
                buttons.joinBtn.visibility = View.INVISIBLE
                buttons.joinBtn.isEnabled = false
                configureButton(buttons.enterBtn, meeting.canBeStarted, View.OnClickListener {
                    listener.onStartScheduledMeetingClick(meeting)
                })
                buttons.startBtn.visibility = View.INVISIBLE
                buttons.startBtn.isEnabled = false
                buttons.enterBtn
            } else {
                buttons.joinBtn.visibility = View.INVISIBLE
                buttons.joinBtn.isEnabled = false
                buttons.enterBtn.visibility = View.INVISIBLE
                buttons.enterBtn.isEnabled = false
                configureButton(buttons.startBtn, meeting.canBeStarted, View.OnClickListener {
                    listener.onStartScheduledMeetingClick(meeting)
                })
                buttons.startBtn
            }
        } else {
            configureButton(buttons.joinBtn, meeting.canBeStarted, View.OnClickListener {
                listener.onJoinScheduledMeetingClick(meeting)
            })
            buttons.enterBtn.visibility = View.INVISIBLE
            buttons.enterBtn.isEnabled = false
            buttons.startBtn.visibility = View.INVISIBLE
            buttons.startBtn.isEnabled = false
            buttons.joinBtn
        }
        // While isLoading is true, the chosen button ignores taps and the progress bar shows. When
        // it is false, the button is clickable again and the bar is removed with GONE.
        activeButton.isClickable = !meeting.isLoading
        buttons.progressBar.visibility = if (meeting.isLoading) View.VISIBLE else View.GONE
    }

    /**
     * These functions call the listener directly without checking canBeStarted or which button is
     * visible.
     */
    companion object {
        /** A tap on a scheduled meeting's start button, dispatched through ClickHandler (kind 0). */
        @JvmStatic
        fun onScheduleClick(holder: ScheduledMeetingViewHolder, meeting: ScheduledMeetingData) {
            holder.listener.onStartScheduledMeetingClick(meeting)
        }

        /** A tap on a started meeting's enter button (MultiArgClickListener kind 0). */
        @JvmStatic
        fun onMeetingClick(holder: ScheduledMeetingViewHolder, meeting: ScheduledMeetingData) {
            holder.listener.onStartScheduledMeetingClick(meeting)
        }

        /** A tap on the join button of someone else's meeting (ArgClickListener kind 0). */
        @JvmStatic
        fun onMenuClick(holder: ScheduledMeetingViewHolder, meeting: ScheduledMeetingData) {
            holder.listener.onJoinScheduledMeetingClick(meeting)
        }
    }

    private data class MeetingOrganizer(@StringRes val title: Int, @DrawableRes val icon: Int?)
    /**
     * Puts the drawable in the right-hand slot at its intrinsic size, resolved with the item
     * view's theme, and clears the other three slots. A null id clears all four.
     */
    private fun TextView.setCompoundIcon(@DrawableRes icon: Int?) {
        setCompoundDrawablesWithIntrinsicBounds(
            null, null, icon?.let { itemView.resources.getDrawable(it, itemView.context.theme) }, null
        )
    }
}
