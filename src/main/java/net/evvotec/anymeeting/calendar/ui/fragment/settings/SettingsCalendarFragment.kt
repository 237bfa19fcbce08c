/*
 * Drives a settings row bound through SettingsCalendarItemBinding and wires it to
 * SettingsCalendarViewModel. onAttach sets up the calendar component and a network observer whose
 * onNetworkAvailable callback asks the view model for updateCalendarInfo, and onPause and onResume
 * forward to that observer. onViewCreated subscribes, for the view lifecycle, to toasts, sign-up
 * URLs copied to the clipboard, loading progress, visibility, enabled state, alert dialogs and the
 * error summary. It also sends row clicks back to the view model. The companion holds the handlers
 * these observers call, and each one reaches the fragment's binding, dialogs and view model
 * through the passed instance.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.navigation.ClipboardUtils
import app.ui.helpers.showDialogFragment
import app.livedata3.Event
import app.livedata3.observeEvents
import calendar.dependencies.CalendarComponentHolder
import app.viewmodel.ScheduleViewModelFactory
import net.serverdata.newmeeting.R
import app.bindings.schedule.SettingsCalendarItemBinding
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.DelegatingObserver
import net.evvotec.anymeeting.calendar.ui.viewmodel.SettingsCalendarViewModel
import net.evvotec.anymeeting.common.ui.BaseNestedFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.ProgressDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.livedata.NetworkChangeObserver
import app.text2.ResourceText2
import app.text2.ResourceText
import app.flow.ToastUtils

class SettingsCalendarFragment : BaseNestedFragment() {
    private var dialog: AlertDialogFragment? = null
    private var networkObserver: NetworkChangeObserver? = null
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * The binding is nullable, and every handler reaches it with safe calls, so a null binding
     * makes them do nothing.
     */
    override val binding: SettingsCalendarItemBinding? by FragmentViewBindingProperty(
        SettingsCalendarItemBinding::inflate
    )
    /**
     * The view model is built by ScheduleViewModelFactory and scoped to this fragment through
     * viewModels.
     */
    private val viewModel: SettingsCalendarViewModel by viewModels {
        ScheduleViewModelFactory
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        CalendarComponentHolder.initialize(this)
        networkObserver = NetworkChangeObserver(
            context,
            object : NetworkChangeObserver.Listener {
                override fun onNetworkAvailable() {
                    viewModel.updateCalendarInfo()
                }
            })
    }

    public override fun onPause() {
        super.onPause()
        networkObserver?.onPause()
    }

    public override fun onResume() {
        super.onResume()
        networkObserver?.onResume()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        viewModel.toastEvent.observe(
            viewLifecycleOwner,
            Observer { event -> showToast(this, event) })
        // The URL is copied only while a context is attached; otherwise the event is consumed with
        // no effect.
        viewModel.signUpUrlEvent.observeEvents(viewLifecycleOwner, { s: String ->
            context?.let { context -> ClipboardUtils.copyToClipboard(context, s) }
        })
        viewModel.loadingLiveData.observe(
            viewLifecycleOwner,
            Observer { isLoading -> updateProgress(this, isLoading) })
        // Selector 1 makes DelegatingObserver call setBindingVisibility, which hides the whole row
        // when the state is false.
        viewModel.getCalendarStateHolder().observe(
            viewLifecycleOwner,
            DelegatingObserver(this, 1))
        viewModel.notConnectedLiveData.observe(
            viewLifecycleOwner,
            Observer { bool -> setViewEnabled(this, bool) })
        // Any earlier alert is dismissed before the next one is built, so the dialog field tracks
        // only the newest one. Without a context nothing new is shown. A null id goes through
        // orEmpty, and a missing accept button defaults to the platform OK string.
        viewModel.alertEvent.observeEvents(viewLifecycleOwner, { message: AlertMessage ->
            dialog?.dismiss()
            context?.let { context ->
                dialog = AlertDialogFragment.newInstance(
                    context,
                    message.id.orEmpty(),
                    message.message,
                    message.title,
                    acceptButton = message.acceptButton ?: ResourceText(android.R.string.ok),
                    neutralButton = message.neutralButton,
                    cancelButton = message.cancelButton,
                    style = message.style
                ).also { dialog ->
                    dialog.showDialogFragment(this@SettingsCalendarFragment, parentFragmentManager)
                }
            }
        })
        viewModel.syncController.observe(
            viewLifecycleOwner,
            Observer { description -> setErrorDescription(this, description) })
        binding?.rootView?.setOnClickListener { clickedView -> onButtonClick(this, clickedView) }
    }

    /**
     * The positive button's dialog id is handed to disconnectCalendar unchanged.
     */
    override fun onDialogPositiveButton(id: String, data: Bundle) {
        viewModel.disconnectCalendar(id)
    }

    companion object {
        @JvmStatic
        fun showToast(fragment: SettingsCalendarFragment, event: Event<Int>?) {
            // The Int content is taken through getContentIfNotHandled and shown as a toast, but
            // only when a context exists.
            event?.getContentIfNotHandled()?.let { fragment.context?.let { context -> ToastUtils.showToast(context, it) } }
        }

        @JvmStatic
        fun updateProgress(fragment: SettingsCalendarFragment, isLoading: Boolean?) {
            // A null loading value leaves any progress dialog untouched. True or false first
            // dismisses the current one, and only true shows a fresh dialog, so the fragment
            // tracks at most one.
            if (isLoading != null) {
                val showProgress = isLoading == true
                fragment.progressDialog?.dismiss()
                if (showProgress) {
                    val string = fragment.getString(R.string.dialog_progress_loading_text)
                    fragment.progressDialog =
                        ProgressDialogFragment.newInstance(string).also { dialogFragment ->
                            dialogFragment.show(fragment.parentFragmentManager, "DIALOG_TAG")
                        }
                }
            }
        }

        fun setBindingVisibility(fragment: SettingsCalendarFragment, isVisible: Boolean?) {
            // The value is forced non-null: true makes the row VISIBLE and false makes it GONE.
            fragment.binding?.rootView?.visibility = if (isVisible!!) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun setViewEnabled(fragment: SettingsCalendarFragment, bool: Boolean?) {
            // This is the inverse of the not-connected value, so true disables the row and false
            // enables it.
            fragment.binding?.rootView?.isEnabled = !bool!!
        }

        @JvmStatic
        fun setErrorDescription(fragment: SettingsCalendarFragment, description: ResourceText2?) {
            // A null description skips resolve and assigns null, which clears the summary text.
            fragment.binding?.summary?.let { it.text = description?.resolve(it.context) }
        }

        internal fun onButtonClick(fragment: SettingsCalendarFragment, view: View) {
            // Whatever view was clicked, the click is sent to onCalendarClick.
            fragment.viewModel.onCalendarClick()
        }
    }
}
