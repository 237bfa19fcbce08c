/*
 * Inflates the start screen layout and requires five children to be present: a frame layout, a
 * join title, a promo image, and the join and start buttons. Only the two buttons are kept as
 * fields. The fixed lookup order decides which id an error names, and a missing view ends in a
 * NullPointerException carrying that resource name.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class StartBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * Filled from the view with id joinBtn; startButton below comes from startBtn.
     */
    public final Button joinButton;
    public final Button startButton;

    private StartBinding(LinearLayout rootView, Button joinButton, Button startButton) {
        this.rootView = rootView;
        this.joinButton = joinButton;
        this.startButton = startButton;
    }

    /**
     * Inflates with a null parent, so the caller must attach getRoot; the root must be a
     * LinearLayout for the cast on success.
     */
    public static StartBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_start, null, false);
        // Holds the id of the first missing view for the error message
        int frameLayoutId = R.id.frameLayout;
        // The frame layout, join title and promo image are checked only for presence and are then
        // discarded.
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(root, frameLayoutId);
        if (frameLayout != null) {
            int joinBtnId = R.id.joinBtn;
            Button joinBtn = (Button) ViewBindings.findChildViewById(root, joinBtnId);
            if (joinBtn != null) {
                int joinTitleId = R.id.joinTitle;
                TextView joinTitle = (TextView) ViewBindings.findChildViewById(root, joinTitleId);
                if (joinTitle != null) {
                    int promoImageId = R.id.promoImage;
                    ImageView promoImage = (ImageView) ViewBindings.findChildViewById(root, promoImageId);
                    if (promoImage != null) {
                        int startBtnId = R.id.startBtn;
                        Button startBtn = (Button) ViewBindings.findChildViewById(root, startBtnId);
                        if (startBtn != null) {
                            return new StartBinding((LinearLayout) root, joinBtn, startBtn);
                        }
                        // Example: if every view up to promoImage is found but startBtn is absent,
                        // the variable becomes startBtnId and the exception names that resource.
                        frameLayoutId = startBtnId;
                    } else {
                        frameLayoutId = promoImageId;
                    }
                } else {
                    frameLayoutId = joinTitleId;
                }
            } else {
                frameLayoutId = joinBtnId;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                root.getResources().getResourceName(frameLayoutId)));
    }

    @Override
    public final View getRoot() {
        return rootView;
    }
}
