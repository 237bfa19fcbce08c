/*
 * Inflates the fragment_settings layout, walks twenty-one required child ids in a fixed order, and
 * builds a binding that keeps thirteen of them plus the root. Two children, about and
 * toolbarShadow, are wrapped in nested bindings as soon as they are found. The rest are cast to
 * their widget types, and eight of them are only checked for presence. The first lookup that
 * returns null ends the walk with a NullPointerException naming that id, so no field of a returned
 * instance is null.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.databinding.SettingsNavigationItemBinding;
import net.evvotec.anymeeting.common.databinding.ToolbarShadowBinding;

/**
 * The about and toolbarShadow fields hold nested bindings rather than views, so the views inside
 * them are reached one level down through those objects.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    public final SettingsNavigationItemBinding about;
    public final ImageView attendeeAvatar;
    public final ImageView copyIcon;
    public final TextView help;
    public final TextView meetingUrl;
    public final TextView name;
    public final TextView phone;
    /**
     * A ConstraintLayout Group contains no children of its own. It refers to other views by id,
     * and setting its visibility applies to those views.
     */
    public final Group profileBlock;
    private final LinearLayout rootView;
    public final TextView sendReportLabel;
    public final ImageView shareIcon;
    public final TextView signOutLabel;
    public final ToolbarShadowBinding toolbarShadow;
    public final TextView versionLabel;

    /**
     * Private, and reached only from inflate once all twenty-one lookups have succeeded.
     */
    private FragmentSettingsBinding(LinearLayout rootView, SettingsNavigationItemBinding about, ImageView attendeeAvatar, ImageView copyIcon, TextView help, TextView meetingUrl, TextView name, TextView phone, Group profileBlock, TextView sendReportLabel, ImageView shareIcon, TextView signOutLabel, ToolbarShadowBinding toolbarShadow, TextView versionLabel) {
        this.rootView = rootView;
        this.about = about;
        this.attendeeAvatar = attendeeAvatar;
        this.copyIcon = copyIcon;
        this.help = help;
        this.meetingUrl = meetingUrl;
        this.name = name;
        this.phone = phone;
        this.profileBlock = profileBlock;
        this.sendReportLabel = sendReportLabel;
        this.shareIcon = shareIcon;
        this.signOutLabel = signOutLabel;
        this.toolbarShadow = toolbarShadow;
        this.versionLabel = versionLabel;
    }

    public static FragmentSettingsBinding inflate(LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the tree is returned detached and without its
        // root's XML layout parameters. The caller must attach getRoot() to a container.
        View root = layoutInflater.inflate(R.layout.fragment_settings, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.about;
        View aboutView = ViewBindings.findChildViewById(root, id);
        if (aboutView != null) {
            // about is bound as soon as its view is found, before any later lookup. That bind call
            // therefore runs even when a later id is missing and inflate throws.
            SettingsNavigationItemBinding about = SettingsNavigationItemBinding.bind(aboutView);
            id = R.id.attendeeAvatar;
            ImageView attendeeAvatar = (ImageView) ViewBindings.findChildViewById(root, id);
            if (attendeeAvatar != null) {
                id = R.id.copyIcon;
                ImageView copyIcon = (ImageView) ViewBindings.findChildViewById(root, id);
                if (copyIcon != null) {
                    id = R.id.help;
                    TextView help = (TextView) ViewBindings.findChildViewById(root, id);
                    if (help != null) {
                        id = R.id.infoBlock;
                        // infoBlock and meetingInfo are presence-only checks: the layout must
                        // contain them, but no field keeps them.
                        if (((ConstraintLayout) ViewBindings.findChildViewById(root, id)) != null) {
                            id = R.id.meetingInfo;
                            if (((TextView) ViewBindings.findChildViewById(root, id)) != null) {
                                id = R.id.meetingUrl;
                                TextView meetingUrl = (TextView) ViewBindings.findChildViewById(root, id);
                                if (meetingUrl != null) {
                                    id = R.id.name;
                                    TextView name = (TextView) ViewBindings.findChildViewById(root, id);
                                    if (name != null) {
                                        id = R.id.phone;
                                        TextView phone = (TextView) ViewBindings.findChildViewById(root, id);
                                        if (phone != null) {
                                            // phoneIcon is required but not stored.
                                            id = R.id.phoneIcon;
                                            if (((ImageView) ViewBindings.findChildViewById(root, id)) != null) {
                                                id = R.id.profileBlock;
                                                Group profileBlock = (Group) ViewBindings.findChildViewById(root, id);
                                                if (profileBlock != null) {
                                                    id = R.id.sendReportLabel;
                                                    TextView sendReportLabel = (TextView) ViewBindings.findChildViewById(root, id);
                                                    if (sendReportLabel != null) {
                                                        // settingsCalendar and settings_categories must both
                                                        // be FragmentContainerView instances. Neither is
                                                        // stored, so callers needing them must look them up
                                                        // by id on getRoot().
                                                        id = R.id.settingsCalendar;
                                                        if (((FragmentContainerView) ViewBindings.findChildViewById(root, id)) != null) {
                                                            id = R.id.settings_categories;
                                                            if (((FragmentContainerView) ViewBindings.findChildViewById(root, id)) != null) {
                                                                // settingsLayout and settingsTitle are also
                                                                // presence-only.
                                                                id = R.id.settingsLayout;
                                                                if (((ScrollView) ViewBindings.findChildViewById(root, id)) != null) {
                                                                    id = R.id.settingsTitle;
                                                                    if (((TextView) ViewBindings.findChildViewById(root, id)) != null) {
                                                                        id = R.id.shareIcon;
                                                                        ImageView shareIcon = (ImageView) ViewBindings.findChildViewById(root, id);
                                                                        if (shareIcon != null) {
                                                                            id = R.id.signOutLabel;
                                                                            TextView signOutLabel = (TextView) ViewBindings.findChildViewById(root, id);
                                                                            if (signOutLabel != null) {
                                                                                id = R.id.toolbarShadow;
                                                                                View toolbarShadowView = ViewBindings.findChildViewById(root, id);
                                                                                if (toolbarShadowView != null) {
                                                                                    // The ToolbarShadowBinding result is stored in the
                                                                                    // toolbarShadow field. It is created before urlIcon
                                                                                    // and versionLabel are checked, so it may be built
                                                                                    // on an inflate that still throws.
                                                                                    ToolbarShadowBinding toolbarShadow = ToolbarShadowBinding.bind(toolbarShadowView);
                                                                                    id = R.id.urlIcon;
                                                                                    // urlIcon is the last presence-only check.
                                                                                    // versionLabel, checked after it, is the final
                                                                                    // lookup.
                                                                                    if (((ImageView) ViewBindings.findChildViewById(root, id)) != null) {
                                                                                        id = R.id.versionLabel;
                                                                                        TextView versionLabel = (TextView) ViewBindings.findChildViewById(root, id);
                                                                                        if (versionLabel != null) {
                                                                                            // The root is cast to LinearLayout only after every
                                                                                            // check has passed.
                                                                                            return new FragmentSettingsBinding((LinearLayout) root, about, attendeeAvatar, copyIcon, help, meetingUrl, name, phone, profileBlock, sendReportLabel, shareIcon, signOutLabel, toolbarShadow, versionLabel);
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
                    }
                }
            }
        }
        // Example: in a layout lacking phoneIcon, about through phone pass, id becomes the
        // phoneIcon id, and its check fails. The message then names phoneIcon, profileBlock
        // through versionLabel are never looked up, and about has already been bound.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    /**
     * Returns the private LinearLayout root widened to View, as ViewBinding requires.
     */
    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
