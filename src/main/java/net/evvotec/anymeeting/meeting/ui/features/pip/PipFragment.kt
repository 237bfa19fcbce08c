/*
 * Runs a picture-in-picture screen with a primary and a secondary video tile, driven entirely by
 * view-model LiveData. On view creation it marks the view model active and gives both video views
 * the engine's EGL base context. It then observes streams that update the activity's PiP params,
 * the tiles' names, avatars, video sources and visibility, and a bottom panel. Observers are tied
 * to viewLifecycleOwner and write through the nullable binding, so nothing updates once the view
 * is destroyed. On destroy it marks the view model inactive and releases any video view that
 * implements Releasable.
 */
package net.evvotec.anymeeting.meeting.ui.features.pip

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.extensions.ui.loadAvatarInto
import net.evvotec.anymeeting.meeting.databinding.FragmentPictureInPictureBinding
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import video.Releasable

class PipFragment : BaseFragment() {

    override val binding: FragmentPictureInPictureBinding? by FragmentViewBindingProperty(FragmentPictureInPictureBinding::inflate)

    private val viewModel: PipViewModel by injectableFragmentViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before any observer is registered, so the view model is active and both
        // video views have their EGL context before the first video source is set.
        initViews()

        viewModel.pipParams().observe(viewLifecycleOwner) { params ->
            params?.let {
                // Null params are ignored, so the activity keeps its previous picture-in-picture
                // params; the call is also skipped when the fragment has no activity.
                activity?.setPictureInPictureParams(it)
            }
        }

        viewModel.imageVisible().observe(viewLifecycleOwner) { isVisible ->
            binding?.primaryVideo?.indicatorImage?.isVisible = isVisible
        }

        viewModel.secondaryImageVisible().observe(viewLifecycleOwner) { isVisible ->
            binding?.secondaryVideo?.indicatorImage?.isVisible = isVisible
        }

        viewModel.screenShareId().observe(viewLifecycleOwner) {
            // The view model's own share id is passed back into it, so it only reacts to share id
            // changes while this view is observing.
            viewModel.onScreenShareIdChanged(it)
        }

        viewModel.participantName().observe(viewLifecycleOwner) {
            binding?.secondaryVideo?.nameText?.text = it
            binding?.secondaryVideo?.placeholderNameText?.text = it
        }

        viewModel.primaryVideoSource().observe(viewLifecycleOwner) { source ->
            binding?.primaryVideo?.videoView?.setVideoSource(source, true)
        }

        viewModel.attendee().observe(viewLifecycleOwner) { attendee ->
            binding?.primaryVideo?.avatarImage?.loadAvatarInto(attendee?.avatarUrl, attendee?.displayName, attendee?.attendantId)
        }

        viewModel.videoSource().observe(viewLifecycleOwner) { source ->
            binding?.secondaryVideo?.videoView?.setVideoSource(source, true)

            binding?.secondaryVideo?.let {
                // The secondary source's attendantId is converted to a string, while the primary
                // attendee's id is passed as it is.
                it.avatarImage.loadAvatarInto(source?.avatarUrl, source?.displayName, source?.attendantId?.toString())
            }
        }

        viewModel.sharingState().observe(viewLifecycleOwner) { isSharing ->
            binding?.primaryVideo?.videoView?.isVisible = !isSharing
            binding?.primaryVideo?.nameText?.isVisible = !isSharing
            binding?.primaryVideo?.avatarImage?.isVisible = isSharing
            binding?.primaryVideo?.placeholderNameText?.isVisible = !isSharing.not()
        }

        viewModel.inProgress().observe(viewLifecycleOwner) { inProgress ->
            binding?.secondaryVideo?.videoView?.isVisible = !inProgress
            binding?.secondaryVideo?.nameText?.isVisible = !inProgress
            binding?.secondaryVideo?.avatarImage?.isVisible = inProgress
            binding?.secondaryVideo?.placeholderNameText?.isVisible = !inProgress.not()
        }

        viewModel.secondaryVisible().observe(viewLifecycleOwner) { isVisible ->
            this.binding?.secondaryVideo?.root?.isVisible = isVisible
            // The placeholder is shown exactly when the secondary tile is hidden, and hidden when
            // it is shown.
            this.binding?.secondaryPlaceholder?.isVisible = !isVisible

        }

        viewModel.bottomVisible().observe(viewLifecycleOwner) { isVisible ->
            binding?.bottomPanel?.isVisible = isVisible
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes setActive(true) from initViews, so the view model is active only while this view
        // exists.
        viewModel.setActive(false)
        (binding?.primaryVideo?.videoView as? Releasable)?.release()
        (binding?.secondaryVideo?.videoView as? Releasable)?.release()
    }

    private fun initViews() {
        viewModel.setActive(true)
        binding?.let {
            // Both tiles share the single eglBaseContext taken from the view model's rtcEngine.
            it.primaryVideo?.videoView?.setBaseContext(viewModel.rtcEngine.eglBaseContext)
            it.secondaryVideo?.videoView?.setBaseContext(viewModel.rtcEngine.eglBaseContext)
        }
    }
}
