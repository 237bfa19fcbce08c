/*
 * Hosts the home screen and embeds a CalendarFragment as a child under a fixed tag. It routes
 * events between that child, the view model and navigation. The view model's navigation actions
 * and finished meeting codes are observed on the view lifecycle, and finished codes are passed on
 * to the calendar. The calendar calls back through ICalendarFragmentCallback to open the schedule
 * or join screens, or to report an auth error, which logs out.
 */
package net.evvotec.anymeeting.ui.features.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import bundle.getBooleanArgument
import bundle.getStringArgument
import app.bindings.screens.FragmentHomeBinding
import app.navigation.navigateFromFragmentSafely as navigateFromFragment
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.api.ICalendarFragmentCallback
import net.evvotec.anymeeting.calendar.ui.fragment.CalendarFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class HomeFragment : Hilt_HomeFragment(), ICalendarFragmentCallback {

    override val analyticScreenName: String = "home_screen"

    override val binding: FragmentHomeBinding by FragmentViewBindingProperty(FragmentHomeBinding::inflate)

    private val logger: AppLogger = LoggerFactory.createLogger("HomeFragment", "UI")

    private val viewModel by viewModels<HomeViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the fragment's own lifecycle, not viewLifecycleOwner like the two observers
        // below.
        viewModel.conferenceObserver.observe(this)
        viewModel.navigationAction.observe(viewLifecycleOwner) { action ->
            navigateFromFragment(action)
        }
        viewModel.finishedMeetingCode.observe(viewLifecycleOwner) { meetingCode ->
            if (meetingCode != null) {
                // Null codes are skipped, and if the calendar child is not found the code is
                // dropped.
                findCalendarFragment()?.onMeetingFinished(meetingCode)
            }
        }
    }

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        // A true schedule_meeting opens the schedule screen, still gated by isSchedulingAvailable.
        // The same arguments reach the calendar child either way.
        if (args.getBooleanArgument("schedule_meeting")) {
            onOpenScheduleFragment(args)
        }
        findCalendarFragment()?.arguments = args
    }

    override fun onOpenScheduleFragment(bundle: Bundle?) {
        if (viewModel.isSchedulingAvailable()) {
            navigateFromFragment(R.id.action_to_scheduleFragment, bundle)
        }
    }

    override fun onPause() {
        super.onPause()
        // While this screen is resumed the window pans for the keyboard; pausing restores resize
        // mode for the screen that follows.
        setResizeActivityOnInput(true)
    }

    override fun onResume() {
        super.onResume()
        setResizeActivityOnInput(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Skips adding when the child fragment manager already holds a calendar under
        // CALENDAR_TAG, for example after recreation, so no second copy is stacked in the
        // container.
        if (findCalendarFragment() == null) {
            addCalendarFragment()
        }
        return view
    }

    override fun onDialogPositiveButton(
        id: String,
        data: Bundle
    ) {
        // activity may be null here; the view model then does nothing.
        viewModel.onDialogPositiveButton(activity, id)
    }

    private fun setResizeActivityOnInput(resize: Boolean) {
        val targetResize = if (resize) {
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        } else {
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        }
        // Has no effect when the fragment is not attached to an activity.
        activity?.window?.setSoftInputMode(targetResize)
    }

    override fun onOpenJoinFragment(args: Bundle?) {
        navigateFromFragment(R.id.action_to_joinMeetingFragment, args)
    }

    private fun addCalendarFragment() {
        // Read only when the calendar is first added; later arguments reach it through
        // consumeArguments.
        val calendarUrl = arguments.getStringArgument("calendar_confirm_url")
        childFragmentManager.beginTransaction().add(
            R.id.containerCalendar,
            CalendarFragment.newInstance(
                calendarUrl,
            ),
            CALENDAR_TAG
        ).commit()
    }

    override fun onAuthError() {
        logger.d("calendar callbacks onAuthError")
        viewModel.logout()
    }

    private fun findCalendarFragment(): CalendarFragment? {
        // The safe cast gives null when the tag is absent or holds another fragment type.
        return childFragmentManager.findFragmentByTag(CALENDAR_TAG) as? CalendarFragment
    }

    private companion object {
        const val CALENDAR_TAG = "calendar_fragment"
    }
}
