/*
 * Inflates the schedule_fragment layout and collects typed references to its views in one
 * immutable holder. inflate builds the view tree, then looks up each required child by id in a
 * fixed order and casts it to the widget type its field expects. The first lookup that returns
 * null ends the chain, and the method throws a NullPointerException that names that id. The
 * private constructor runs only when every lookup succeeds, so no public field of a returned
 * instance is null. getRoot hands back the top-level view, which the caller must attach to a
 * parent.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.databinding.ToolbarShadowBinding;

/**
 * All fields are final and set once by the private constructor. Instances come only from inflate,
 * so no field of a built object is null.
 */
public final class ScheduleFragmentBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. The layout's top-level element must be a
     * ConstraintLayout, or the cast in inflate throws ClassCastException.
     */
    private final ConstraintLayout rootView;
    public final TextView agendaTitle;
    /**
     * Declared as a plain View, so the layout may use any widget class for this id, and callers
     * get only View methods.
     */
    public final View attendeesClickArea;
    public final TextView attendeesTitle;
    public final FlexboxLayout chipsLayout;
    public final TextView date;
    public final TextView durationValue;
    public final LinearLayout emailsLayout;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordInputLayout;
    public final SwitchCompat passwordSwitch;
    public final TextView time;
    public final TextInputEditText titleInput;
    public final TextInputLayout titleInputLayout;

    /**
     * Private, so the only way to get an instance is through inflate, which has already
     * null-checked every argument.
     */
    private ScheduleFragmentBinding(ConstraintLayout rootView, TextView agendaTitle, View attendeesClickArea, TextView attendeesTitle, FlexboxLayout chipsLayout, TextView date, TextView durationValue, LinearLayout emailsLayout, TextInputEditText passwordInput, TextInputLayout passwordInputLayout, SwitchCompat passwordSwitch, TextView time, TextInputEditText titleInput, TextInputLayout titleInputLayout) {
        this.rootView = rootView;
        this.agendaTitle = agendaTitle;
        this.attendeesClickArea = attendeesClickArea;
        this.attendeesTitle = attendeesTitle;
        this.chipsLayout = chipsLayout;
        this.date = date;
        this.durationValue = durationValue;
        this.emailsLayout = emailsLayout;
        this.passwordInput = passwordInput;
        this.passwordInputLayout = passwordInputLayout;
        this.passwordSwitch = passwordSwitch;
        this.time = time;
        this.titleInput = titleInput;
        this.titleInputLayout = titleInputLayout;
    }

    public static ScheduleFragmentBinding inflate(LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the tree comes back detached. The root
        // element's XML layout parameters are not applied, and the caller must add getRoot() to a
        // container.
        View root = layoutInflater.inflate(R.layout.schedule_fragment, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.agendaTitle;
        // Each lookup searches the views under root by id. If a view with this id has a different
        // class, the cast throws ClassCastException rather than the NullPointerException below.
        TextView agendaTitle = (TextView) ViewBindings.findChildViewById(root, id);
        if (agendaTitle != null) {
            id = R.id.attendeesClickArea;
            View attendeesClickArea = ViewBindings.findChildViewById(root, id);
            if (attendeesClickArea != null) {
                id = R.id.attendeesTitle;
                TextView attendeesTitle = (TextView) ViewBindings.findChildViewById(root, id);
                if (attendeesTitle != null) {
                    id = R.id.chipsLayout;
                    FlexboxLayout chipsLayout = (FlexboxLayout) ViewBindings.findChildViewById(root, id);
                    if (chipsLayout != null) {
                        id = R.id.date;
                        TextView date = (TextView) ViewBindings.findChildViewById(root, id);
                        if (date != null) {
                            // durationLayout and durationTitle are checked only for presence and
                            // have no fields. Removing either one from the layout still makes
                            // every inflate call throw.
                            id = R.id.durationLayout;
                            if (((ConstraintLayout) ViewBindings.findChildViewById(root, id)) != null) {
                                id = R.id.durationTitle;
                                if (((TextView) ViewBindings.findChildViewById(root, id)) != null) {
                                    id = R.id.durationValue;
                                    TextView durationValue = (TextView) ViewBindings.findChildViewById(root, id);
                                    if (durationValue != null) {
                                        id = R.id.emailsLayout;
                                        LinearLayout emailsLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
                                        if (emailsLayout != null) {
                                            // info is another presence-only check with no field.
                                            id = R.id.info;
                                            if (((TextView) ViewBindings.findChildViewById(root, id)) != null) {
                                                id = R.id.passwordInput;
                                                TextInputEditText passwordInput = (TextInputEditText) ViewBindings.findChildViewById(root, id);
                                                if (passwordInput != null) {
                                                    id = R.id.passwordInputLayout;
                                                    TextInputLayout passwordInputLayout = (TextInputLayout) ViewBindings.findChildViewById(root, id);
                                                    if (passwordInputLayout != null) {
                                                        id = R.id.passwordSwitch;
                                                        SwitchCompat passwordSwitch = (SwitchCompat) ViewBindings.findChildViewById(root, id);
                                                        if (passwordSwitch != null) {
                                                            id = R.id.time;
                                                            TextView time = (TextView) ViewBindings.findChildViewById(root, id);
                                                            if (time != null) {
                                                                id = R.id.titleInput;
                                                                TextInputEditText titleInput = (TextInputEditText) ViewBindings.findChildViewById(root, id);
                                                                if (titleInput != null) {
                                                                    id = R.id.titleInputLayout;
                                                                    TextInputLayout titleInputLayout = (TextInputLayout) ViewBindings.findChildViewById(root, id);
                                                                    if (titleInputLayout != null) {
                                                                        // toolbar_layout is checked last, so when only it is
                                                                        // absent, every earlier view has already been found
                                                                        // and the error names toolbar_layout.
                                                                        id = R.id.toolbar_layout;
                                                                        View toolbarLayout = ViewBindings.findChildViewById(root, id);
                                                                        if (toolbarLayout != null) {
                                                                            // The toolbar view reaches ToolbarShadowBinding.bind
                                                                            // only after every other lookup has passed, just
                                                                            // before construction.
                                                                            ToolbarShadowBinding.bind(toolbarLayout);
                                                                            // The root is cast only here, after all lookups. A
                                                                            // layout whose root is not a ConstraintLayout
                                                                            // therefore fails only once every child has been
                                                                            // found.
                                                                            return new ScheduleFragmentBinding((ConstraintLayout) root, agendaTitle, attendeesClickArea, attendeesTitle, chipsLayout, date, durationValue, emailsLayout, passwordInput, passwordInputLayout, passwordSwitch, time, titleInput, titleInputLayout);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. id still holds that lookup's id because it is
        // reassigned just before each search. Example: if date is absent, agendaTitle through
        // chipsLayout pass, id is set to the date id, and its check fails. Control then falls out
        // of every nested block to here, so the message names date, and later views such as time
        // are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    /**
     * Satisfies ViewBinding by returning the same ConstraintLayout held in rootView, widened to
     * View.
     */
    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
