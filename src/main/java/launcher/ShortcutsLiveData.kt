/*
 * Builds the launcher shortcut list from the login, last-join and calendar sources plus remote
 * config, rebuilding the whole list whenever any of the three sources emits. Each entry pairs an
 * ID and URI from the link provider with a label and icon. An entry whose conditions fail stays in
 * the list with enabled set to false; only the last-join entry can be left out.
 */
package launcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.api.RemoteConfigManager
import app.livedata3.isTrue
import app.text2.IconResource
import app.text2.ResourceText
import net.serverdata.newmeeting.R
import shortcut.ShortcutData
import shortcuts.ShortcutLinkProvider

/**
 * A live data that returns a shortcut list
 */
internal class ShortcutsLiveData(
    private val isLoggedIn: LiveData<Boolean>,
    private val lastJoinShortcut: LiveData<String?>,
    private val calendarStatus: LiveData<Boolean>,
    private val linkProvider: ShortcutLinkProvider
) : MediatorLiveData<List<ShortcutData>>() {
    /**
     * Remote config is read only at rebuild time, so a change there shows up only after one of
     * these sources next emits.
     */
    init {
        addSource(isLoggedIn) { updateShortcuts() }
        addSource(lastJoinShortcut) { updateShortcuts() }
        addSource(calendarStatus) { updateShortcuts() }
    }

    fun updateShortcuts() {
        value = arrayOf(
            lastJoinShortcut.value?.let {
                // Present only when a last-join code exists; with code "abc" the ID becomes
                // "join_abc" and the label gets "abc" as its argument. A null value yields null,
                // which filterNotNull drops, leaving three entries.
                ShortcutData(
                    enabled = true,
                    shortcutId = "join_$it",
                    shortcutUri = linkProvider.joinMeeting(it),
                    label = ResourceText(R.string.shortcut_join_code_label, arrayOf(it)),
                    icon = IconResource(R.mipmap.shortcut_join)
                )
            },
            ShortcutData(
                enabled = isLoggedIn.isTrue() && calendarStatus.isTrue() && RemoteConfigManager.isScheduleMeetingEnabled(),
                shortcutId = "schedule",
                shortcutUri = linkProvider.scheduleMeeting,
                label = ResourceText(R.string.shortcut_schedule_label),
                icon = IconResource(R.mipmap.shortcut_schedule)
            ),
            ShortcutData(
                enabled = true,
                shortcutId = "join",
                shortcutUri = linkProvider.joinMeeting(null),
                label = ResourceText(R.string.shortcut_join_label),
                icon = IconResource(R.mipmap.shortcut_join)
            ),
            ShortcutData(
                enabled = isLoggedIn.isTrue(),
                shortcutId = "start",
                shortcutUri = linkProvider.startNewMeeting,
                label = ResourceText(R.string.shortcut_start_label),
                icon = IconResource(R.mipmap.shortcut_start)
            )
        )
            .filterNotNull()
    }
}
