/*
 * Lets the user edit a meeting's agenda text in a child screen of ScheduleNavigationFragment. The
 * agenda is shared through a ScheduleNavigationViewModel scoped to that ancestor. On view creation
 * the input is prefilled from the view model's description and the keyboard opens. The done menu
 * item writes the text back with setDescription and pops this destination. The home item hands
 * navigation to the parent fragment.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import app.navigation.findNavControllerForFragment
import app.navigation.findParent
import net.serverdata.newmeeting.R
import app.bindings.schedule.AgendaFragmentBinding
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.flow.dpToPx
import app.schedule.ScheduleNavigationViewModel
import app.ui.helpers.showKeyboard
import app.viewmodel.ScheduleViewModelFactory

class AgendaFragment : BaseFragment() {
    override val binding: AgendaFragmentBinding? by FragmentViewBindingProperty(AgendaFragmentBinding::inflate)
    /**
     * Walks up the parent chain to the nearest ScheduleNavigationFragment, so every screen under
     * it shares one view model. requireParentFragment throws if the chain ends before one is
     * found.
     */
    private val rootViewModel by viewModels<ScheduleNavigationViewModel>(factoryProducer = { ScheduleViewModelFactory }, ownerProducer = {
        var parent = requireParentFragment()
        while (parent !is ScheduleNavigationFragment) {
            parent = parent.requireParentFragment();
        }
        parent
    })

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        setAlwaysShowToolbarIcon(true)
        setToolbarIcon(R.drawable.ic_toolbar_close_gray)
        setTitle(R.string.schedule_meeting_agenda_title)
        setToolbarPaddings(right = context?.dpToPx(8)?.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, so the
        // done item would not appear.
        setHasOptionsMenu(true)
    }

    private fun saveAgenda(agenda: String) {
        val rootFragment: ScheduleNavigationFragment =
            findParent() ?: return
        rootViewModel.setDescription(agenda)
        quitScreen()
    }

    private fun quitScreen() {
        val navController = findNavControllerForFragment() ?: return

        // Pops only while the agenda screen is on top, so a repeated done tap cannot pop some
        // other destination.
        if (navController.currentDestination?.id == R.id.agendaFragment) {
            navController.popBackStack()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.agenda, menu)
        menu.findItem(R.id.done_agenda)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.done_agenda -> {
                saveAgenda(binding?.agendaInput?.text.toString())
                true
            }

            android.R.id.home -> {
                findParent<ScheduleNavigationFragment>()?.navigateUp()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.run {
            // Reopening the screen shows the agenda saved earlier in the shared view model.
            agendaInput.setText(rootViewModel.descriptionData.value)
            agendaInput.showKeyboard()
            // Tapping anywhere in the layout reopens the keyboard for the input.
            root.setOnClickListener {
                agendaInput.showKeyboard()
            }
        }
    }
}
