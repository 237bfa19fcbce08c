/*
 * Holds the enabled flag, id, URI, label and icon for one shortcut.
 */
package shortcut

import app.text2.IconResource
import app.text2.ResourceText

internal data class ShortcutData(
    val enabled: Boolean,
    val shortcutId: String,
    val shortcutUri: String,
    val label: ResourceText,
    val icon: IconResource,
)
