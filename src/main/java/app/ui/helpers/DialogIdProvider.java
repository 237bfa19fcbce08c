/*
 * Gives dialog fragments a common way to report the id their results go under.
 */
package app.ui.helpers;

/** A dialog fragment that tells the id its results are sent under (the tag it is shown with). */
public interface DialogIdProvider {
    String getDialogId();
}
