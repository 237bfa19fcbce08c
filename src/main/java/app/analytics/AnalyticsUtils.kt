/*
 * Keeps app-wide analytics state in one singleton: Heap calls for identity and email go straight
 * through, while setIntermediaUser and themeName depend on init having stored the context and
 * Firebase instance. Before init, the Firebase user property is skipped and themeName returns
 * null. setIntermediaUser remembers the last flag it saw, so a later flip triggers a remote config
 * refetch.
 */
package app.analytics

import android.content.Context
import android.content.res.Configuration
import app.api.RemoteConfigManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.heapanalytics.android.Heap
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

object AnalyticsUtils {

    private val logger: AppLogger = LoggerFactory.createLogger("AnalyticsUtils", "ANALYTICS")

    private var analytics: FirebaseAnalytics? = null
    private var appContext: Context? = null
    private var lastIntermediaFlag: Boolean? = null

    fun identify(uid: String?) {
        logger.d("identify $uid")
        Heap.identify(uid)
    }

    fun init(appContext: Context) {
        this.appContext = appContext
        analytics = FirebaseAnalytics.getInstance(appContext)
    }

    fun resetIdentity() {
        logger.d("reset identity")
        Heap.resetIdentity()
    }

    fun setUserEmail(email: String?) {
        logger.d("user properties: Email, $email")
        Heap.addUserProperties(mapOf("Email" to email))
    }

    fun setIntermediaUser(isIntermediaUser: Boolean) {
        logger.d("user properties: isIntermediaUser, $isIntermediaUser")
        analytics?.setUserProperty("isIntermediaUser", isIntermediaUser.toString())
        // The first call only records the flag. A refetch happens only when the value changes
        // between calls, e.g. false then true; repeating true does nothing.
        lastIntermediaFlag?.let {
            if (it != isIntermediaUser) {
                RemoteConfigManager.fetchConfig()
            }
        }
        lastIntermediaFlag = isIntermediaUser
    }

    /**
     * Null until init has stored a context.
     */
    val themeName: String?
        get() = appContext?.resources?.configuration?.run {
            // Only the night-mode bits of uiMode are compared; any value not listed below yields
            // null.
            when (uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> "dark"
                Configuration.UI_MODE_NIGHT_NO -> "light"
                3 -> "auto"
                else -> null
            }
        }
}
