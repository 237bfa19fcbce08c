/*
 * Adapter for the video grid. It keeps its own copy of the VideoData list and creates or reuses a
 * ViewHolder, stored in each tile's view tag. Each tile is bound with its feed, name, avatar,
 * progress state and label visibility. Changes to the list, to fullscreen or to the bottom inset
 * trigger notifyDataSetChanged, but assigning an unchanged value does not.
 */
package net.evvotec.anymeeting.meeting.ui.features.video

import am.webrtc.EglBase
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.ui.helpers.loadAvatar
import helpers.setInsetPadding
import app.ui.helpers.setVisibleOrGone as setVisible
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import meeting.video.state.VideoData
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.video.view.VideoViewImpl

class VideoGridAdapter(private val eglBaseContext: EglBase.Context): BaseAdapter() {
    var isFullscreen: Boolean by object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                // Only a real change redraws; setting the same value again is a no-op.
                notifyDataSetChanged()
            }
        }
    }

    // The inset only affects the name labels, which are hidden in fullscreen
    var bottomInset: Int by object : ObservableProperty<Int>(0) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // While fullscreen, a new inset is stored without a redraw. getView picks it up on the
            // next pass, for example when leaving fullscreen, since that change itself notifies.
            if (oldValue != newValue && !isFullscreen) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Owned by the adapter. setData copies into it, so later changes to the caller's list are not
     * seen.
     */
    private val items = ArrayList<VideoData>()

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int): Long = getItem(position).id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val view =
            if (convertView == null || convertView.tag !is ViewHolder) {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_video_view, parent, false
                    )
                ).apply {
                    setEglContext(eglBaseContext)
                    itemView.tag = this
                }

            } else {
                convertView.tag as ViewHolder
            }

        item?.apply {
            view.setItemId(id)
            view.bind(this)
            view.userName?.text = item.attendeeName
            view.placeholderUserName?.text = item.attendeeName
            view.attendeeAvatar?.let { loadAvatar(it, item.avatarUrl, item.attendeeName, id.toString()) }
            // The spinner shows while the feed is not connected or is switching. For example, a
            // connected feed that is switching shows the spinner and hides the video.
            view.progressView.setVisible(!this.isConnected || isFeedSwitching)
            // isInvisible keeps the video view's space while a feed switch is in progress.
            view.videoView?.isInvisible = isFeedSwitching
            // The placeholder name and avatar show only while the feed is not connected.
            view.userInfoGroup?.setVisible(!isConnected)
            view.nameGroup?.isVisible = !isFullscreen
            view.nameMargin?.setInsetPadding(bottom = bottomInset)
        }
        return view.itemView
    }

    fun setData(data: List<VideoData>) {
        // ArrayList equality compares elements in order, so passing an equal list causes no copy
        // and no redraw.
        if (items != data) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun releaseView(view: View) {
        (view.tag as? ViewHolder)?.videoView?.release()
    }

    fun setNameMarginVisible(view: View?, visible: Boolean) {
        (view?.tag as? ViewHolder)?.nameMargin?.isVisible = visible
    }


    private class ViewHolder(val itemView: View): Identifiable {
        /**
         * Nullable through as?, so layouts without a VideoViewImpl skip all video calls.
         * progressView, by contrast, throws if it is missing.
         */
        val videoView = itemView.findViewById<View>(R.id.videoView) as? VideoViewImpl
        val progressView: View = itemView.findViewById(R.id.progress)!!
        val userName = itemView.findViewById<TextView>(R.id.userName)
        val nameMargin: View? = itemView.findViewById(R.id.nameMargin)
        val nameGroup: Group? = itemView.findViewById(R.id.nameGroup)
        val placeholderUserName = itemView.findViewById<TextView?>(R.id.placeholderUserName)
        val attendeeAvatar =
            itemView.findViewById<ImageView?>(R.id.attendeeAvatar)
        val userInfoGroup: Group? = itemView.findViewById(R.id.userInfoGroup)

        /**
         * Stays -1 until setItemId is called. id narrows the Long to an Int.
         */
        private var itemId: Long = -1

        override val id: Int
            get() = itemId.toInt()

        fun setEglContext(eglBaseContext: EglBase.Context) {
            videoView?.setEglContext(eglBaseContext)
        }


        fun bind(data: VideoData) {
            // Only incoming feeds are bound to the video view; for outgoing data this call does
            // nothing.
            if (!data.isOutgoing) {
                videoView?.bindVideo(data, true)
            }
        }

        fun setItemId(id: Long) {
            itemId = id
        }
    }


    interface Identifiable {
        val id: Int
    }
}
