/*
 * Hosts the calendar screen, using either an embedded calendar container or a phone nav host,
 * depending on which views the inflated binding contains. Incoming arguments are forwarded to the
 * calendar fragment, and a "schedule_meeting" flag asks the view model for a schedule request.
 * Each schedule-request event opens a ScheduleNavigationFragment dialog under the tag
 * "dialog_schedule", and finished meeting codes from the view model are handed to the calendar
 * fragment. A positive answer on the MCU meeting error dialog launches the separate meeting app,
 * or opens its store page when the app is not installed.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.databinding.FragmentHomeBinding
import net.evvotec.anymeeting.calendar.ui.fragment.CalendarFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleNavigationFragment
import net.evvotec.anymeeting.calendar.ui.util.injectableFragmentViewModels
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.extensions.android.AndroidIntentUtils
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import navigation.NavHostUtils
import device.BooleanChecks
import utils.PermissionUtils

class HomeFragment : BaseFragment() {

    override val binding: FragmentHomeBinding? by FragmentViewBindingProperty(
        FragmentHomeBinding::inflate
    )

    override val analyticScreenName: String
        get() = "home_screen"

    private val viewModel: HomeViewModel by injectableFragmentViewModels()

    private fun findCalendarFragment(): CalendarFragment? {
        // The calendar container only exists in the tablet layout; phones host it in a nav host.
        return if (binding?.calendarFragment != null) {
            binding?.calendarFragment?.getFragment<CalendarFragment>()
        } else {
            // On the phone layout the calendar is a child of the nav host's own fragment manager,
            // so the lookup goes one level deeper; it yields null if the host or a
            // CalendarFragment is absent.
            childFragmentManager.findFragmentById(R.id.calendarPhoneNavHost)
                ?.childFragmentManager
                ?.fragments
                ?.firstOrNull { it is CalendarFragment } as? CalendarFragment
        }
    }

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        if (PermissionUtils.getBooleanFlag(args, "schedule_meeting")) {
            viewModel.requestSchedule()
        }
        // Non-empty arguments go to the calendar: with the container they are set on the existing
        // fragment, otherwise the nav host navigates to the calendar destination carrying them.
        if (!args.isEmpty) {
            if (binding?.calendarFragment != null) {
                val calendarFragment =
                    childFragmentManager.findFragmentById(R.id.calendarFragment)
                calendarFragment?.arguments = args
            } else {
                NavHostUtils.findNavHost(childFragmentManager, R.id.calendarPhoneNavHost)
                    ?.let { NavHostUtils.navigate(it, R.id.calendarFragment, args) }
            }
        }
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        val context = activity
        // Only the MCU meeting error id is handled; other dialog ids, or a fragment with no
        // activity, do nothing.
        if (id == MeetingError.Type.MCU_MEETING.name && context != null) {
            if (AndroidIntentUtils.isMeetingAppInstalled(context)) {
                val intent = context.packageManager
                    .getLaunchIntentForPackage("net.serverdata.onlinemeeting")
                // getLaunchIntentForPackage returns null when the installed package has no
                // launchable activity, and that case is reported with a toast.
                if (intent != null) {
                    AndroidIntentUtils.startActivitySafely(context, intent)
                } else {
                    val message = context.getString(R.string.no_activity_found)
                    PermissionUtils.showToast(context, message)
                }
            } else {
                AndroidIntentUtils.openAppInStore(context, "net.serverdata.onlinemeeting", null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The nav host id is picked on every resume, and back handling is re-enabled on whichever
        // nav controller is found.
        val id = if (BooleanChecks.isTablet(this)) {
            R.id.calendarTabletNavHost
        } else R.id.calendarPhoneNavHost
        NavHostUtils.findNavHost(childFragmentManager, id)?.navController?.enableOnBackPressed(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.connectionObserver.observe(this)
        viewModel.finishedMeetingCode.observe(
            viewLifecycleOwner,
            Observer { code ->
                code?.let { findCalendarFragment()?.onMeetingFinished(it) }
            }
        )
        observeEvent(viewModel.scheduleRequest, viewLifecycleOwner) {
            val fragment = findScheduleFragment()
            // The tag lookup keeps a second schedule dialog from being shown while one is already
            // attached.
            if (fragment == null) {
                val scheduleNavigationFragment = ScheduleNavigationFragment.newInstance()
                scheduleNavigationFragment.show(
                    childFragmentManager,
                    "dialog_schedule"
                )
            }
        }
    }

    private fun findScheduleFragment(): ScheduleNavigationFragment? {
        return childFragmentManager.findFragmentByTag("dialog_schedule")
                as? ScheduleNavigationFragment
    }
}
