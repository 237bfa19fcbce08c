/*
 * Grid entry with icon and text; id falls back to the icon value.
 */
package option

import app.text2.ResourceText2 as Text

data class GridOption(
    val icon: Int,
    val text: Text,
    val isSelected: Boolean = false,
    val showNewOptionIndicator: Boolean = false,
    val isEnabled: Boolean = true,
    val id: Int = icon
)
