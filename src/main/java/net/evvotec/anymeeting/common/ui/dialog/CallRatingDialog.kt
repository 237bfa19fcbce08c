/*
 * Shows a call-rating web page in a dialog and builds the page address from values stored in the
 * fragment's arguments. newInstance packs the base address and the call, device and app details
 * into the arguments Bundle. onCreateDialog reads the url getter once: the getter adds the source
 * name and joins every argument except the base address into a query string. That address is then
 * loaded into a JavaScript-enabled WebView inside a Material dialog. The WebView is released
 * either by the close button, which also dismisses the dialog, or when the dialog's view is
 * destroyed.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.core.os.bundleOf
import config.server.ServerConfig
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import app.ui.helpers.releaseWebView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.net.Uri
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.logger.LoggerFactory
import app.flow.ToastUtils

class CallRatingDialog : DialogFragment() {

    /**
     * Builds "baseUrl?key=value&..." from the arguments; each value becomes text through string
     * templating, so a Boolean gives "true" or "false" and an Int its digits.
     */
    private val url: String
        get() {
            val baseUrl = arguments?.getString(BASE_URL)
            // Writes the source name back into the arguments as a side effect so that it is part
            // of the query built below; reading the getter again overwrites the same key rather
            // than adding a second one.
            context?.let {
                arguments?.putString(SOURCE, ToastUtils.getSourceName(it))
            }
            // Every key except the base address becomes a parameter, in the Bundle's own key
            // order; for example, ROLE for a host gives "User_Role=host".
            val params = arguments?.keySet()?.filter { it != BASE_URL }
            return "$baseUrl?${params?.joinToString("&") { "$it=${arguments?.get(it)}" }}"
        }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads the getter once so that the logged address and the loaded address are the same
        // string.
        val url = url
        logger.d("Showing problem report dialog $url")
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.dialog_webview, view as? ViewGroup, false)
        // Inside apply, this is the WebView, so the close listener passes both the WebView and the
        // dialog to onCloseButtonClick.
        val webView = layout.findViewById<WebView>(R.id.webView)!!.apply {
            layout.findViewById<View>(R.id.close)!!.setOnClickListener {
                onCloseButtonClick(this, this@CallRatingDialog, it)
            }
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
        }
        webView.loadUrl(url)
        val builder = DialogBuilder(
            requireActivity(),
            R.style.AppDialogBase
        )
        builder.setView(layout)
        return builder.create()
    }

    /**
     * Releases the WebView when the dialog's view is destroyed; the page is loaded only in
     * onCreateDialog, so it stays alive across pause and resume.
     */
    override fun onDestroyView() {
        dialog?.findViewById<WebView>(R.id.webView)?.releaseWebView()
        super.onDestroyView()
    }

    /**
     * Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus and
     * work with the input method, so text fields in the page can bring up the soft keyboard.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    companion object {
        private val logger = LoggerFactory.createLogger("CallRatingDialog", "Other")

        /**
         * Apart from BASE_URL, each key is sent as a query parameter name, so renaming a key
         * changes what the page receives.
         */
        private const val BASE_URL = "baseUrl"
        private const val EMAIL = "User_Email"
        private const val VIDEO_COUNT = "Incoming_Video_Count"
        private const val MEETING_CODE = "Meeting_Code"
        private const val DEVICE = "Device"
        private const val MANUFACTURER = "Manufacturer"
        private const val LOCALE = "Locale"
        private const val ROLE = "User_Role"
        private const val OUTGOING_VIDEO = "User_Outgoing_Video"
        private const val SCREEN_SHARE = "Screenshare"
        private const val BLUR = "Blur"
        private const val OS = "OS"
        private const val APP_VERSION = "App_Version"
        private const val SOURCE = "Source"
        private const val ENVIRONMENT = "Environment"
        private const val TIMESTAMP = "Timestamp"
        /**
         * Shared by all instances; timestamps are cut to the minute in year-month-day hour:minute
         * form.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

        @JvmStatic
        fun onCloseButtonClick(
            webView: WebView?,
            dialog: CallRatingDialog,
            v: View
        ) {
            // Releases the WebView before dismissing; dismissAllowingStateLoss lets the close
            // still work after the host's state has been saved.
            webView?.releaseWebView()
            dialog.dismissAllowingStateLoss()
        }

        @JvmStatic
        fun newInstance(
            baseUrl: String?,
            data: CallRatingData
        ): CallRatingDialog? {
            // Returns no dialog when there is no base address, so callers must handle null.
            if (baseUrl == null) return null
            return CallRatingDialog().apply {
                // Email, device, manufacturer, version, environment, timestamp and locale are
                // URL-encoded here; the booleans, the video count and the meeting code are stored
                // as they are and turned into text by the url getter.
                arguments = bundleOf(
                    BASE_URL to baseUrl,
                    OUTGOING_VIDEO to data.usedOutgoingVideo,
                    BLUR to data.usedBlur,
                    VIDEO_COUNT to data.maxIncomingVideoCount,
                    ROLE to if (data.isHost) "host" else "attendee",
                    SCREEN_SHARE to data.usedScreenShare,
                    EMAIL to Uri.encode(data.email),
                    DEVICE to Uri.encode(listOf(Build.MANUFACTURER, Build.MODEL).joinToString(" ")),
                    MEETING_CODE to data.meetingCode,
                    OS to "Android",
                    MANUFACTURER to Uri.encode(Build.MANUFACTURER),
                    APP_VERSION to Uri.encode("1.254.0"),
                    ENVIRONMENT to Uri.encode(ServerConfig.environmentName),
                    TIMESTAMP to Uri.encode(dateFormat.format(Date())),
                    LOCALE to Uri.encode(Locale.getDefault().language)
                )
            }
        }
    }
}
