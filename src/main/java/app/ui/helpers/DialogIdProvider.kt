package app.ui.helpers

/** A dialog fragment that tells the id its results are sent under. */
interface DialogIdProvider {
    fun getDialogId(): String?
}
