package option

import app.text.Text

/**
 * The id falls back to the icon resource when none is given, so two options sharing an icon share
 * an id.
 */
data class GridOption(
    val icon: Int,
    val text: Text,
    val id: Int = icon,
    val isSelected: Boolean = false,
    val showNewOptionIndicator: Boolean = false,
    val isEnabled: Boolean = true
)
