/*
 * Adds the close callback to colour selection, so one object can handle both.
 */
package app.annotation

/**
 * The annotation pallet's listener: the picked colour, and the pallet being closed.
 */
interface PaletteListener : PalletSelectionListener {
    fun onClosePallet()
}
