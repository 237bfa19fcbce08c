/*
 * Inflates the floating video overlay, whose root is a DraggableViewContainer, and builds nested
 * VideoTileBinding objects for its incoming and outgoing tiles. inflate checks four ids and binds
 * each tile with VideoTileBinding.bind as soon as its view is found. A tile missing one of its own
 * children therefore throws from that nested call before later ids are checked. The root is
 * exposed twice, through getRoot and through draggableContainer, and both refer to the same
 * object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.DraggableViewContainer;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.RoundedFrameLayout;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.ShadowRelativeLayout;

public final class FloatingVideoFragmentBinding implements ViewBinding {
    @NonNull
    private final DraggableViewContainer rootView;

    @NonNull
    public final DraggableViewContainer draggableContainer;

    @NonNull
    public final VideoTileBinding videoIncomingLayout;

    @NonNull
    public final VideoTileBinding videoOutgoingLayout;

    private FloatingVideoFragmentBinding(@NonNull DraggableViewContainer rootView,
            @NonNull DraggableViewContainer draggableContainer,
            @NonNull VideoTileBinding incomingVideo, @NonNull VideoTileBinding outgoingVideo) {
        this.rootView = rootView;
        this.draggableContainer = draggableContainer;
        this.videoIncomingLayout = incomingVideo;
        this.videoOutgoingLayout = outgoingVideo;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FloatingVideoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_floating_video, null, false);
        // The cast happens before any lookup, so a root of another class throws ClassCastException
        // even when children are missing.
        DraggableViewContainer draggableContainer = (DraggableViewContainer) rootView;
        int id;
        missingId: {
            // overlayForeground and videosContainer are only required to exist; neither is stored
            // in the binding.
            id = R.id.overlayForeground;
            RoundedFrameLayout overlayForeground = ViewBindings.findChildViewById(rootView, id);
            if (overlayForeground == null) {
                break missingId;
            }

            id = R.id.videoIncomingLayout;
            View videoIncomingLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoIncomingLayout == null) {
                break missingId;
            }
            // Binding right after the lookup means the incoming tile's own checks run before the
            // outgoing tile is searched; VideoTileBinding.bind throws its own missing-id error.
            VideoTileBinding incomingVideo = VideoTileBinding.bind(videoIncomingLayout);

            id = R.id.videoOutgoingLayout;
            View videoOutgoingLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoOutgoingLayout == null) {
                break missingId;
            }
            VideoTileBinding outgoingVideo = VideoTileBinding.bind(videoOutgoingLayout);

            id = R.id.videosContainer;
            ShadowRelativeLayout videosContainer = ViewBindings.findChildViewById(rootView, id);
            if (videosContainer == null) {
                break missingId;
            }

            // The root is cast again here; it is the same instance as draggableContainer, so both
            // fields point at one view.
            return new FloatingVideoFragmentBinding((DraggableViewContainer) rootView,
                    draggableContainer, incomingVideo, outgoingVideo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
