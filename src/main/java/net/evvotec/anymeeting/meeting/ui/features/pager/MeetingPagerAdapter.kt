/*
 * Supplies ViewPager2 with one fragment per meeting page. The page list is rebuilt from the video
 * mode, screen sharing, video count, screen-share user ids and two flags. A change to any of these
 * calls updateItems, which builds a fresh VideoScreen list and submits it to an AsyncListDiffer;
 * the differ's current list backs the item count, ids and lookups. After each applied list, the
 * list listener reports the current page or new count to PagerListener. It may also scroll the
 * pager given to attachPager to the videos page or to a newly appeared screen share.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.model.ScreenKind
import app.ui.model.ScreenKind.DRIVING
import app.ui.model.ScreenKind.SCREEN_SHARE_IN
import app.ui.model.ScreenKind.SCREEN_SHARE_OUT
import app.ui.model.ScreenKind.VIDEOS
import app.ui.model.VideoScreen
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingFragment
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutFragment
import net.evvotec.anymeeting.meeting.ui.features.video.VideoFragment
import java.lang.ref.WeakReference
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class MeetingPagerAdapter(
    fragment: Fragment,
    initialVideoCount: Int?,
    initialScreenShareUserIds: List<Long>?,
    initialVideoMode: VideoMode?,
    initialHasVideos: Boolean?,
    initialContentVideoDisabled: Boolean?
) :
    FragmentStateAdapter(fragment) {

    private val videoModeDelegate = VideoModeDelegate(initialVideoMode ?: VideoMode.GRID)
    private val sharingScreenDelegate = SharingScreenDelegate()
    private val hasVideosDelegate = HasVideosDelegate(initialHasVideos ?: false)
    /**
     * Defaults to true, so no incoming screen-share pages are built until this is set to false.
     */
    private val contentVideoDisabledDelegate = ContentVideoDisabledDelegate(initialContentVideoDisabled ?: true)

    var videoMode by videoModeDelegate
    var isSharingScreen by sharingScreenDelegate
    var hasVideos by hasVideosDelegate
    var isContentVideoDisabled by contentVideoDisabledDelegate
    /**
     * Held weakly so the adapter does not keep the pager alive. It stays empty until attachPager
     * is called.
     */
    private var pagerRef: WeakReference<ViewPager2> = WeakReference(null)

    var listener: PagerListener? = null

    /**
     * Pages are the same page when their computed ids match. Contents also compare screen kind and
     * video mode, so a changed page is rebound.
     */
    private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<VideoScreen>() {
        override fun areContentsTheSame(oldItem: VideoScreen, newItem: VideoScreen): Boolean {
            return oldItem.screen == newItem.screen &&
                    oldItem.computeItemId() == newItem.computeItemId() &&
                    oldItem.videoMode == newItem.videoMode
        }

        override fun areItemsTheSame(oldItem: VideoScreen, newItem: VideoScreen): Boolean {
            return oldItem.computeItemId() == newItem.computeItemId()
        }
    })

    /**
     * The setter rebuilds pages only for a list whose contents differ; the initial value does not
     * go through the setter.
     */
    var itemIds: List<Long> = initialScreenShareUserIds ?: emptyList()
        set(value) {
            if (field != value) {
                field = value
                updateItems()
            }
        }

    var videoCount = initialVideoCount ?: 0
        set(value) {
            if (field != value) {
                field = value
                updateItems()
            }
        }

    /**
     * Placed after differ so updateItems can submit to it. The first list is applied at once
     * because the differ has no list yet. It is submitted before the listener is added, so it
     * raises no listener calls.
     */
    init {
        updateItems()
        differ.addListListener { previousList, currentList ->
            val fp = pagerRef.get()
            val currentItem = fp?.currentItem ?: 0
            val previousScreen = previousList.getOrNull(currentItem)
            val previousId = previousScreen?.computeItemId() ?: 0L

            // If the page that was shown no longer exists, the page now at the same position is
            // reported, or null if the list got shorter.
            if (!containsItem(previousId)) {
                listener?.onCurrentItemChanged(currentList.getOrNull(currentItem))
            }

            val previousScreenHasVideo = previousScreen?.videoMode?.hasVideo() == true
            // When the mode switches from one video mode to another that also has video, the pager
            // jumps to the first videos page.
            if (previousScreenHasVideo &&
                previousScreen?.videoMode != videoMode &&
                videoMode.hasVideo()
            ) {
                val videosIndex = currentList.indexOfType(VIDEOS)
                if (videosIndex >= 0) {
                    // Posted rather than set at once, so the scroll runs on a later pass of the
                    // pager's message queue, after this update has been handled.
                    fp?.post(PageScrollRunnable(fp, videosIndex))
                }
            }

            if (previousList.size != currentList.size) {
                listener?.onItemCountChanged(currentList.size)

                // Scrolls only when screen shares appear where there were none. Shares are added
                // in reverse, so the last one is for itemIds[0]. Example: itemIds [7, 9] gives
                // pages share 9, share 7, videos, so the pager moves to index 1.
                val lastIndex = previousList.findLastScreenShareIndex()
                val newLastIndex = currentList.findLastScreenShareIndex()
                if (lastIndex < 0 && newLastIndex >= 0) {
                    fp?.post(PageScrollRunnable(fp, newLastIndex))
                }
            }
        }
    }

    private fun updateItems() {
        val newList = mutableListOf<VideoScreen>()
        // Driving mode and an outgoing screen share each leave a single page in place of all
        // others.
        if (videoMode == VideoMode.DRIVING) {
            newList.add(VideoScreen(DRIVING))
        } else {
            when {
                isSharingScreen -> newList.add(VideoScreen(SCREEN_SHARE_OUT))
                else -> {
                    if (!isContentVideoDisabled && videoMode != VideoMode.NO_VIDEO) {
                        //Always add items for screen share users
                        for (p in (itemIds.size - 1) downTo 0) {
                            newList.add(VideoScreen(SCREEN_SHARE_IN, p, itemIds[p]))
                        }
                    }

                    when (videoMode) {
                        VideoMode.GRID -> {
                            // One page per video page, numbered from 0. Example: GRID, itemIds [5]
                            // and videoCount 2 give share 5, videos 0, videos 1.
                            repeat(videoCount) {
                                newList.add(VideoScreen(VIDEOS, it, videoMode = videoMode))
                            }
                        }

                        VideoMode.ACTIVE_TALKER -> {
                            //Active talker has only one video page if there are videos
                            if (hasVideos) {
                                newList.add(VideoScreen(VIDEOS, videoMode = videoMode))
                            }
                        }

                        else -> Unit
                    }

                    // There's always at least one video page if there are no active screen shares (always show an empty video mode screen)
                    if (newList.isEmpty()) {
                        newList.add(VideoScreen(VIDEOS, 0, videoMode = videoMode))
                    }
                }
            }
        }
        // Diffing may run in the background, so getItemAt and getItemCount return the old list
        // until the result is applied.
        differ.submitList(newList, null)
    }

    /**
     * One fragment a page, chosen by the page's screen kind.
     */
    override fun createFragment(position: Int): Fragment {
        val item = getItemAt(position)
        // The else branch also covers a missing item, which gives a VideoFragment with a null page
        // and mode.
        return when (item?.screen) {
            SCREEN_SHARE_IN -> ScreenShareInFragment.newInstance(item.screenId, item.page)
            SCREEN_SHARE_OUT -> ScreenShareOutFragment()
            DRIVING -> DrivingFragment()
            else -> VideoFragment.newInstance(item?.page, item?.videoMode)
        }
    }

    fun getItemAt(position: Int): VideoScreen? {
        return differ.currentList.getOrNull(position)
    }

    fun positionOf(screenType: ScreenKind): Int {
        return differ.currentList.indexOfType(screenType)
    }

    /**
     * Incoming shares use the user id. Other pages use the mode's hash plus the page, with a null
     * page counting as 0. Example: GRID page 1 has id GRID.hashCode() + 1. A mode change therefore
     * gives new ids and new fragments.
     */
    private fun VideoScreen.computeItemId(): Long {
        return when (this.screen) {
            SCREEN_SHARE_IN -> screenId ?: 0L
            // The outgoing screen share has a fixed id
            SCREEN_SHARE_OUT -> Int.MAX_VALUE.toLong()
            else -> (videoMode.hashCode() + (page ?: 0)).toLong()
        }
    }

    private fun List<VideoScreen>.findLastScreenShareIndex(): Int {
        return indexOfLast { it.screen == SCREEN_SHARE_IN }
    }

    private fun List<VideoScreen>.indexOfType(screenType: ScreenKind): Int {
        // A null page counts as 0, so this finds the first page of a group, including the single
        // active-talker page.
        return indexOfFirst { fragmentItem -> fragmentItem.screen == screenType && (fragmentItem.page ?: 0) <= 0 }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 for a position outside the current list.
        return getItemAt(position)?.computeItemId() ?: -1L
    }

    /**
     * Must be called for the listener's automatic scrolling to reach the pager.
     */
    fun attachPager(pager: ViewPager2) {
        pagerRef = WeakReference(pager)
        pager.adapter = this
    }

    private inner class VideoModeDelegate(initialValue: VideoMode) :
        ObservableProperty<VideoMode>(initialValue) {
        override fun afterChange(
            property: KProperty<*>, oldValue: VideoMode, newValue: VideoMode
        ) {
            // Rebuilds only on a real change; the other three delegates follow the same rule.
            if (oldValue != newValue) {
                updateItems()
            }
        }
    }

    private inner class SharingScreenDelegate : ObservableProperty<Boolean>(false) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            if (oldValue != newValue) {
                updateItems()
            }
        }
    }

    private inner class HasVideosDelegate(initialValue: Boolean) :
        ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            if (oldValue != newValue) {
                updateItems()
            }
        }
    }

    private inner class ContentVideoDisabledDelegate(initialValue: Boolean) :
        ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            if (oldValue != newValue) {
                updateItems()
            }
        }
    }

    /**
     * Paired with getItemId so FragmentStateAdapter can tell which kept fragments still belong to
     * a page. It checks ids against the differ's current list.
     */
    override fun containsItem(itemId: Long): Boolean {
        return differ.currentList.any { it.computeItemId() == itemId }
    }

    /**
     * Called from the differ's list listener after a new page list is applied.
     */
    interface PagerListener {
        fun onCurrentItemChanged(screen: VideoScreen?)
        fun onItemCountChanged(itemCount: Int)
    }
}
