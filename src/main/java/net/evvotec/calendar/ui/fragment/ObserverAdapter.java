/*
 * Observer that dispatches on index: 0 to 2 copy the firstLoad, syncing and busy flags into the
 * fragment's CalendarAdapter, and 3 drives the loading dialog. CalendarFragment registers one
 * instance per LiveData and passes itself as owner each time.
 */
package net.evvotec.calendar.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import net.serverdata.newmeeting.R;
import net.evvotec.calendar.ui.widgets.dialog.LoadingDialog;

public final class ObserverAdapter<T> implements Observer {
    public final int index;
    public final Object owner;

    @Override
    public final void onChanged(Object value) {
        switch (this.index) {
            case 0: {
                Boolean firstLoad = (Boolean) value;
                CalendarFragment.getAdapter((CalendarFragment) this.owner).setFirstLoad(firstLoad);
                break;
            }
            case 1: {
                Boolean syncing = (Boolean) value;
                CalendarFragment.getAdapter((CalendarFragment) this.owner).setSyncing(syncing);
                break;
            }
            case 2: {
                Boolean busy = (Boolean) value;
                CalendarFragment.getAdapter((CalendarFragment) this.owner).setBusy(busy);
                break;
            }
            case 3: {
                Boolean loading = (Boolean) value;
                // A null loading value is ignored and leaves any current dialog in place.
                if (loading != null) {
                    boolean visible = loading;
                    // Any shown dialog is dismissed first, so true replaces it with a fresh one
                    // and false only hides it; for example, true followed by true leaves one
                    // dialog on screen, not two.
                    DialogFragment currentDialog = CalendarFragment.getProgressDialog((CalendarFragment) this.owner);
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }

                    if (visible) {
                        CalendarFragment fragment = (CalendarFragment) this.owner;
                        String text = fragment.getString(R.string.dialog_progress_loading_text);
                        LoadingDialog dialog = new LoadingDialog();
                        Bundle arguments = new Bundle();
                        arguments.putString("ARG_TEXT", text);
                        dialog.setArguments(arguments);
                        // The new dialog is stored on the fragment before it is shown so the next
                        // change can dismiss it.
                        CalendarFragment.setProgressDialog(fragment, dialog);
                        DialogFragment shownDialog = CalendarFragment.getProgressDialog((CalendarFragment) this.owner);
                        if (shownDialog != null) {
                            shownDialog.show(((CalendarFragment) this.owner).getParentFragmentManager(), "DIALOG_TAG");
                        }
                    }
                }
                break;
            }
            default:
                // An unknown index throws a NullPointerException.
                throw null;
        }

    }

    public ObserverAdapter(int index, Object owner) {
        super();
        this.index = index;
        this.owner = owner;
    }


}
