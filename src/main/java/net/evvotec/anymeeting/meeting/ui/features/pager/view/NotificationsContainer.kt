/*
 * Shows the current meeting notification as a toast inside a vertical, centred LinearLayout.
 * setNotification is the single entry point. It compares the new notification with the one held,
 * clears or fades out the old toast, and picks a builder by notification type. It then wires click
 * handlers onto the view ids the notification lists and adds the built root view. Each builder
 * inflates its layout, fills text or an image from the notification's untyped data, and returns a
 * binding, or null when there is nothing to show. Clicks are routed through the listener that is
 * read at click time, so it may be set before or after a notification arrives.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import chat.ChatRecipient
import app.databinding.ChatMessageToastBinding
import app.databinding.LinearContainerBinding
import app.databinding.SwitchableLayoutBinding
import app.databinding.TextItemBinding
import app.databinding.VideoTileBinding
import java.util.Objects
import net.serverdata.newmeeting.R
import app.meeting.notification.ChatNotificationData
import app.meeting.notification.JoinRequestNotificationData
import app.meeting.notification.MeetingNotification
import app.meeting.notification.MeetingNotification.NotificationType
import app.resources.RegexPatterns
import app.text2.ResourceText2
import app.ui.helpers.fadeIn
import app.ui.helpers.fadeOut
import app.ui.helpers.loadAvatar

class NotificationsContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Receives the notification type, the id of the clicked view, and either a ChatRecipient (for
     * a private chat message with a known sender) or null.
     */
    interface NotificationClickListener {
        fun onNotificationClick(type: NotificationType, clickedViewId: Int, data: Any?)
    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Last notification passed to setNotification; it is compared with equals, so passing an equal
     * notification again does nothing.
     */
    private var notification: MeetingNotification? = null
    /**
     * Read when a click happens, not when handlers are wired, so replacing it also affects toasts
     * already on screen.
     */
    private var clickListener: NotificationClickListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * Replaces the shown toast; passing null fades the current one out instead of removing it at
     * once.
     */
    fun setNotification(notification: MeetingNotification?) {
        if (this.notification == notification) {
            return
        }
        // Fade-in runs only when the type changes, including to or from null. A CHAT_MESSAGE
        // replaced by another CHAT_MESSAGE swaps in without animation, while null followed by
        // CHAT_MESSAGE fades in.
        val animate = this.notification?.type != notification?.type
        this.notification = notification

        if (notification == null) {
            // Only the first child is faded. Its removal and the hiding wait for the fade
            // callback, and the container is hidden only if no other child is present by then.
            getChildAt(0)?.let { oldToast ->
                oldToast.fadeOut(
                    callback = {
                        removeView(oldToast)
                        if (childCount == 0) {
                            visibility = View.GONE
                        }
                    }
                )
            }
        } else {
            // A new toast replaces the old one without fading. The container stays hidden until a
            // view is actually added below, so a null binding leaves it GONE.
            removeAllViews()
            visibility = View.GONE
        }

        notification ?: return

        // Types not listed here fall to the gray toast, which yields null when its data is neither
        // a String nor a ResourceText2.
        val appBinding: ViewBinding? = when (notification.type) {
            NotificationType.VOLUME -> displayVolumeToast(inflater, notification)
            NotificationType.JOIN_REQUEST -> displayJoinRequestToast(inflater, notification)
            NotificationType.CHAT_MESSAGE -> displayChatMessageToast(inflater, notification)
            NotificationType.SECURITY_RESTRICTIONS,
            NotificationType.MUTE_STATE,
            NotificationType.ERROR,
            NotificationType.SCREENSHARE_INTERRUPTED_RECORDING -> displayRedToast(inflater, notification)
            else -> displayGrayToast(inflater, notification)
        }

        appBinding?.root?.let { rootView ->
            val clickableViews = notification.clickableViews
            // Ids that are absent from the inflated layout are skipped by the safe call on
            // findViewById.
            if (clickableViews != null) {
                for (clickableViewId in clickableViews) {
                    rootView.findViewById<View>(clickableViewId)?.setOnClickListener {
                        dispatchNotificationClick(
                            container = this,
                            notification = notification,
                            clickedViewId = clickableViewId
                        )
                    }
                }
            }
            addView(rootView)
            visibility = View.VISIBLE
            if (animate) {
                rootView.fadeIn()
            }
        }
    }

    /**
     * Expects notification.data to be an Int image resource id; any other data gives 0. Throws
     * NullPointerException naming the id when the layout has no toastImage.
     */
    private fun displayVolumeToast(inflater: LayoutInflater, notification: MeetingNotification): ViewBinding {
        val view = inflater.inflate(R.layout.toast_volume, this, false)
        val layout = view as LinearLayout
        val toastImage = ViewBindings.findChildViewById<ImageView>(view, R.id.toastImage)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.toastImage))
            )
        val binding = LinearContainerBinding(layout, layout, toastImage)
        toastImage.setImageResource((notification.data as? Int) ?: 0)
        return binding
    }

    /**
     * Resolves avatar, subtitle and title in that order; the first one missing ends in the
     * NullPointerException at the bottom.
     */
    private fun displayJoinRequestToast(inflater: LayoutInflater, notification: MeetingNotification): ViewBinding {
        val data = notification.data as? JoinRequestNotificationData
        val view = inflater.inflate(R.layout.toast_join_request, this, false)
        // id of the view that was not found, reported in the exception below
        var missingId = R.id.avatar
        val avatar = ViewBindings.findChildViewById<ImageView>(view, R.id.avatar)
        if (avatar != null) {
            val layout = view as ConstraintLayout
            missingId = R.id.subtitle
            val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
            if (subtitle != null) {
                missingId = R.id.title
                val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                if (title != null) {
                    val binding = VideoTileBinding(layout, avatar, layout, subtitle, title, 1)
                    subtitle.text = data?.text?.resolve(inflater.context)
                    // When the email matches the pattern, the name and id are also passed to
                    // loadAvatar; otherwise only the avatar source is. A null email is matched as
                    // an empty string and so takes the else branch.
                    if (RegexPatterns.emailPattern.matcher(data?.email ?: "").matches()) {
                        loadAvatar(avatar, data?.avatar,
                            data?.name?.resolve(inflater.context),
                            data?.id
                        )
                    } else {
                        loadAvatar(avatar, data?.avatar, null, null)
                    }
                    return binding
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }

    /**
     * Expects ChatNotificationData; with any other data every field read is null and the direction
     * marker is hidden.
     */
    private fun displayChatMessageToast(inflater: LayoutInflater, notification: MeetingNotification): ViewBinding {
        val data = notification.data as? ChatNotificationData
        val binding = ChatMessageToastBinding.inflate(inflater, this)
        binding.title.text = data?.name
        binding.subtitle.text = data?.text
        binding.messageDirection.visibility = if (data?.isPrivate == true) View.VISIBLE else View.GONE
        loadAvatar(binding.avatar, data?.avatar, data?.name, data?.attendantId?.toString())
        return binding
    }

    /**
     * Unlike the gray toast, this one is still shown when data is neither a String nor a
     * ResourceText2, just with empty text.
     */
    private fun displayRedToast(inflater: LayoutInflater, notification: MeetingNotification): ViewBinding {
        val view = inflater.inflate(R.layout.toast_red, this, false)
        Objects.requireNonNull(view, "rootView")
        val layout = view as LinearLayout
        val binding = TextItemBinding(layout, layout, 2)
        val data = notification.data
        (TextItemBinding.bind(binding.root).text as TextView).text = when (data) {
            is String -> data
            is ResourceText2 -> data.resolve(inflater.context)
            else -> null
        }
        return binding
    }

    /**
     * Returns null, and so nothing is shown, when the data has no text form.
     */
    private fun displayGrayToast(inflater: LayoutInflater, notification: MeetingNotification): ViewBinding? {
        val text = when (val data = notification.data) {
            is String -> data
            is ResourceText2 -> data.resolve(inflater.context)
            else -> return null
        }
        val view = inflater.inflate(R.layout.toast_gray, this, false)
        Objects.requireNonNull(view, "rootView")
        val layout = view as LinearLayout
        val binding = SwitchableLayoutBinding(layout, layout, 2)
        (TextItemBinding.bind(binding.root).text as TextView).text = text
        return binding
    }

    /**
     * Type and clicked id pass through unchanged. Data is reduced to a ChatRecipient only for a
     * private chat with a known attendantId: a private message from attendantId 42 becomes
     * ChatRecipient(42L, name), while a public chat message gives null.
     */
    private fun dispatchNotificationClick(
        container: NotificationsContainer,
        notification: MeetingNotification,
        clickedViewId: Int
    ) {
        // Nothing happens while no listener is set.
        val listener = container.clickListener
        if (listener != null) {
            val notifType = notification.type
            val data = notification.data
            val dataFinal = if (data is ChatNotificationData) {
                if (data.isPrivate && data.attendantId != null) {
                    ChatRecipient(data.attendantId.toLong(), data.name)
                } else {
                    null
                }
            } else {
                null
            }
            listener.onNotificationClick(notifType, clickedViewId, dataFinal)
        }
    }

    fun setNotificationClickListener(listener: NotificationClickListener?) {
        this.clickListener = listener
    }
}
