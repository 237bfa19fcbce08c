/*
 * Wraps a button row that is already inflated, exposing its three buttons and its progress bar as
 * fields. bind takes an existing view instead of inflating one, which is how
 * ListItemCalendarBinding attaches to the nested row inside a calendar item. Lookups run in a
 * fixed order and stop at the first missing child.
 */
package app.bindings.schedule;

import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class ButtonsLayoutBinding implements ViewBinding {

    private final ConstraintLayout rootLayout;
    public final MaterialButton enterBtn;
    public final MaterialButton joinBtn;
    public final ProgressBar progressBar;
    public final MaterialButton startBtn;

    private ButtonsLayoutBinding(ConstraintLayout constraintLayout, MaterialButton materialButton, MaterialButton materialButton2, ProgressBar progressBar, MaterialButton materialButton3) {
        this.rootLayout = constraintLayout;
        this.enterBtn = materialButton;
        this.joinBtn = materialButton2;
        this.progressBar = progressBar;
        this.startBtn = materialButton3;
    }

    /**
     * view must be the ConstraintLayout root of the row, or the cast on success throws
     * ClassCastException; children are searched below view.
     */
    public static ButtonsLayoutBinding bind(View view) {
        int i = R.id.enterBtn;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, R.id.enterBtn);
        if (materialButton != null) {
            i = R.id.joinBtn;
            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(view, R.id.joinBtn);
            if (materialButton2 != null) {
                i = R.id.progressBar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progressBar);
                if (progressBar != null) {
                    i = R.id.startBtn;
                    MaterialButton materialButton3 = (MaterialButton) ViewBindings.findChildViewById(view, R.id.startBtn);
                    if (materialButton3 != null) {
                        return new ButtonsLayoutBinding((ConstraintLayout) view, materialButton, materialButton2, progressBar, materialButton3);
                    }
                }
            }
        }
        // i holds the ID of the lookup that just failed; if joinBtn is absent, for example, the
        // message names joinBtn and progressBar and startBtn are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
