/*
 * Forces Build.VERSION.SDK_INT to R, builds the meeting component with the context and network
 * modules, and pulls its sessionDataProvider out by reflection to get the MeetingMessageStore. A
 * listener passed to sendMessage records each boolean result. Broadcasting phone state OFFHOOK and
 * then IDLE must record true and then false. SDK_INT is restored in finally so later tests see the
 * real runtime level.
 */
package app.meeting.di

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.telephony.TelephonyManager
import app.meeting.state.ResultListener
import config.server.ServerConfig
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import providers.ContextModule
import providers.NetworkModule

/**
 * Below Android 12 the meeting component watches GSM calls through GsmCallsMonitor (the phone-state
 * broadcast): a phone call taken during the meeting's call puts it on hold, and hanging up resumes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GsmCallHoldTest {

    private val context: Application = RuntimeEnvironment.getApplication()


    /**
     * Idling the main looper after the broadcast lets the receivers run before the caller asserts.
     */
    private fun phoneState(state: String) {
        context.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPhoneCallPutsTheMeetingOnHoldAndBack() {
        // Only the Android 15 runtime is served here; the component picks the GSM monitor by SDK_INT.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set before the component is built, because the component reads it when
        // picking its call monitor.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            // READ_PHONE_STATE is granted and the call state starts idle, so the meeting starts
            // with no phone call in progress.
            shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE)
            val dependencies = MeetingDependencies(
                Configuration.DEV, plain<ITokenProvider>(), plain<IUserInfoProvider>(), OkHttpClient.Builder(), Activity::class.java
            )
            // The server config is set from the same configuration before the component is built.
            ServerConfig.initServerConfigEnv(dependencies.configuration)
            val component = MeetingComponentImpl.Builder()
                .setAppModule(ContextModule(context))
                .setNetworkModule(NetworkModule(dependencies))
                .build()
            // The field is private, so it is opened by reflection; the Provider it holds yields
            // the store.
            val field = MeetingComponentImpl::class.java.getDeclaredField("sessionDataProvider").apply { isAccessible = true }
            val routes = (field.get(component) as Provider<*>).get() as app.meeting.state.MeetingMessageStore
            val holds = mutableListOf<Boolean>()
            // onResult appends each result in order, which the assertions below compare; onFailure
            // records nothing.
            routes.sendMessage("424242", object : ResultListener {
                override fun onResult(success: Boolean) { holds += success }
                override fun onFailure() {}
            })
            // The looper is idled so everything queued by sendMessage runs before the first
            // phone-state broadcast.
            shadowOf(Looper.getMainLooper()).idle()

            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
            assertEquals(listOf(true), holds)
            phoneState(TelephonyManager.EXTRA_STATE_IDLE)
            assertEquals(listOf(true, false), holds)
            routes.markAllRead()
        } finally {
            // The original SDK level is restored even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
