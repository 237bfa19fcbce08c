/*
 * A single-method callback that takes the chosen colour as an Int.
 */
package app.annotation

/**
 * Told which colour was picked in the annotation pallet.
 */
interface PalletSelectionListener {
    fun onColorSelected(color: Int)
}
