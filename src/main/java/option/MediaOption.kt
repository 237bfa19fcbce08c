/*
 * Fixed id, icon and off/on texts plus four mutable flags changed in place; as data class vars,
 * equality and hashCode track the current flag values.
 */
package option

import app.text2.ResourceText
import app.text2.ResourceText2 as Text

data class MediaOption(
    val id: Int,
    val icon: Int,
    val textOff: Text,
    val textOn: Text,
    var isVisible: Boolean = true,
    var isTurnedOn: Boolean = false,
    var isActivated: Boolean = false,
    var isEnabled: Boolean = true
) {
    // Builds both texts from string resource ids.
    constructor(
        id: Int,
        icon: Int,
        textOffId: Int,
        textOnId: Int
    ) : this(id, icon, ResourceText(textOffId), ResourceText(textOnId))
}
