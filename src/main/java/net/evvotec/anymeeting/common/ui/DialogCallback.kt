package net.evvotec.anymeeting.common.ui

import android.os.Bundle

/**
 * Every method has an empty default, so implementers override only the events they handle; id
 * identifies the dialog.
 */
interface DialogCallback {
    /**
     * Callback for handling positive button click.
     */
    fun onDialogPositiveButton(id: String, data: Bundle) {}

    /**
     * Callback for handling negative button click.
     */
    fun onDialogNegativeButton(id: String, data: Bundle) {}

    /**
     * Callback for handling neutral button click.
     */
    fun onDialogNeutralButton(id: String, data: Bundle) {}

    /**
     * Callback for processing dialog dismiss event.
     */
    fun onDismiss(id: String, data: Bundle) {}
}
