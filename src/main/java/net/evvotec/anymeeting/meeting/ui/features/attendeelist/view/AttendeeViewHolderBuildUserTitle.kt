/*
 * Turns a string resource ID into text through the view holder's item view context.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist.view

private class AttendeeViewHolderBuildUserTitle(
    private val viewHolder: AttendeeViewHolder
) : Function1<Int, String> {
    override fun invoke(resId: Int): String {
        // An unknown ID makes getString throw.
        return viewHolder.itemView.context.getString(resId)
    }
}
