/*
 * Resolves a string resource id to text using the context of the recipient row's view.
 */
package net.evvotec.anymeeting.meeting.ui.features.chatrecipients.view

internal class BuildUserTitleLambda(
    private val holder: ChatRecipientViewHolder,
) : (Int) -> String {
    override fun invoke(resId: Int): String = holder.itemView.context.getString(resId)
}
