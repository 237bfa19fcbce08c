package net.evvotec.anymeeting.calendar.ui.fragment.schedule

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.livedata3.observeEvents
import app.navigation.findNavHostFragment
import app.schedule.ScheduleNavigationViewModel
import androidx.fragment.app.DialogFragment
import app.viewmodel.ScheduleViewModelFactory
import net.serverdata.newmeeting.R

class ScheduleNavigationFragment: DialogFragment(R.layout.schedule_navigation_fragment) {

    private val scheduleViewModel by viewModels<ScheduleNavigationViewModel> {
        ScheduleViewModelFactory
    }

    /**
     * Try to close the schedule flow.
     */
    fun navigateUp() {
        val fragmentManager = childFragmentManager
        val host = fragmentManager.findNavHostFragment(
            R.id.scheduleNavHostFragment
        )
        val navController = host?.findNavController()
        val backstackSize = host?.childFragmentManager?.backStackEntryCount ?: 0
        // Pops within the nested host while it has entries; otherwise the whole flow is asked to
        // close.
        if (backstackSize > 0) {
            // Let's navigate up inside the child host.
            navController?.popBackStack()
        } else {
            // Nothing to pop inside the child host.
            scheduleViewModel.onBackPressed()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Outside taps and the default back handling cannot dismiss the dialog; back is routed
        // through navigateUp instead.
        setCancelable(false)

        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                navigateUp()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentManager = childFragmentManager
        val host = fragmentManager.findNavHostFragment(
            R.id.scheduleNavHostFragment
        )
        val navController = host?.findNavController()

        scheduleViewModel.let {
            // The nested host's controller is captured once per view; if the host is missing,
            // navigation events are ignored.
            // The invitees row posts datePickerEvent, the agenda field timePickerEvent.
            it.datePickerEvent.observeEvents(viewLifecycleOwner) {
                navController?.navigate(R.id.action_scheduleFragment_to_attendeesFragment)
            }
            it.timePickerEvent.observeEvents(viewLifecycleOwner) {
                navController?.navigate(R.id.action_scheduleFragment_to_agendaFragment)
            }
        }
    }
}
