/*
 * Binds an already-inflated video tile view and exposes its enlarge button, progress animation,
 * user name and video surface. bind finds four ids in order, and the cast on each lookup checks
 * the view's concrete class. It throws naming the first missing id and, on success, records
 * variant 0. getRoot and getRootLayout return the same ConstraintLayout for every variant.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView;

public final class VideoTileBinding implements ViewBinding {
    // Selects the layout variant this binding was created for
    public final int variant;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView enlargeButton;

    /**
     * Stored as View although bind finds it as a LottieAnimationView, so callers must cast it back
     * to use animation methods.
     */
    @NonNull
    public final View progress;

    @NonNull
    public final TextView userName;

    /**
     * Also typed View; bind supplies a TextureVideoView.
     */
    @NonNull
    public final View video;

    public VideoTileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView enlargeButton,
            @NonNull View progress, @NonNull TextView userName, @NonNull View video, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.enlargeButton = enlargeButton;
        this.progress = progress;
        this.userName = userName;
        this.video = video;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        // Both branches return rootView, so variant has no effect on the result.
        switch (variant) {
            case 0:
                return rootView;
            default:
                return rootView;
        }
    }

    @Override
    @NonNull
    public View getRoot() {
        switch (variant) {
            case 0:
                return getRootLayout();
            default:
                return getRootLayout();
        }
    }

    /**
     * Called by FloatingVideoFragmentBinding for each tile, so an exception thrown here surfaces
     * from that class's inflate.
     */
    @NonNull
    public static VideoTileBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.enlargeButton;
            ImageView enlargeButton = ViewBindings.findChildViewById(rootView, id);
            if (enlargeButton == null) {
                break missingId;
            }

            id = R.id.progress;
            LottieAnimationView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.userName;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            id = R.id.video;
            TextureVideoView video = ViewBindings.findChildViewById(rootView, id);
            if (video == null) {
                break missingId;
            }

            // The root cast requires the tile layout's top element to be a ConstraintLayout;
            // variant is fixed at 0 here.
            return new VideoTileBinding((ConstraintLayout) rootView, enlargeButton, progress,
                    userName, video, 0);
        }
        // id is the failed lookup, and the message carries its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
