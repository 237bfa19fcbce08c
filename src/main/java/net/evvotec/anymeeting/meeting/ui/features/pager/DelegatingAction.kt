/*
 * An action with no arguments that clears the view model's selection when invoked.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

private class DelegatingAction(private val viewModel: PagerMeetingViewModel) : () -> Unit {

    override fun invoke() = viewModel.clearSelection()
}
