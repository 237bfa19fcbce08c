/*
 * Forwards a new title and description straight to joinInfoProvider.joinRoom.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings

internal suspend fun MeetingSettingsViewModel.updateTitle(title: String, description: String) {
    joinInfoProvider.joinRoom(title, description)
}
