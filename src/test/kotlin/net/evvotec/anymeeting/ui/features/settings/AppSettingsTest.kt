package net.evvotec.anymeeting.ui.features.settings

import collab.tap
import collab.tapItem
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import app.call.media.VideoQuality
import app.context.ContextHolder
import app.meeting.repository.SettingsRepository
import collab.idleMain
import collab.startMain
import com.google.gson.Gson
import config.server.ComponentInjector
import net.evvotec.anymeeting.DaggerAppComponent
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * The settings menu of the start screen: about opens the licence and privacy pages; the advanced
 * and bandwidth screens store what the user sets where the meeting reads its settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class AppSettingsTest {

    @Test
    fun aboutLinksAndTheAdvancedAndBandwidthSettingsReachTheMeeting() {
        val rest = RestServer().start()
        try {
            val main = startMain().get()
            main.findViewById<View>(R.id.settings_item)!!.tap()
            idleMain()

            main.findViewById<View>(R.id.about)!!.tap()
            idleMain()
            main.findViewById<View>(R.id.endUserLicense)!!.tap()
            assertEquals(main.getString(R.string.url_license_agreement), shadowOf(main).nextStartedActivity.dataString)
            main.findViewById<View>(R.id.privacyPolicy)!!.tap()
            assertEquals(main.getString(R.string.url_privacy_policy), shadowOf(main).nextStartedActivity.dataString)
            main.onBackPressedDispatcher.onBackPressed()
            idleMain()

            main.findViewById<View>(R.id.advanced)!!.tap()
            idleMain()
            row(main, main.getString(R.string.settings_key_advanced_turn_servers)).tap()
            main.onBackPressedDispatcher.onBackPressed()
            idleMain()
            main.findViewById<View>(R.id.bandwidth)!!.tap()
            idleMain()
            chooseCellularQuality(main, "Low")

            val call = callSecurity(main)
            assertTrue(call.iceTransportsRelay)
            assertEquals(VideoQuality.LOW, call.videoQualityCellular)
            assertEquals(VideoQuality.DEFAULT, call.videoQualityWifi)
        } finally {
            rest.stop()
        }
    }

    /**
     * A user of an earlier version whose video quality was kept under the old integer key: the first
     * start copies it, then the user picks Low, and the app's next start keeps Low.
     */
    @Test
    fun aBandwidthChoiceOutlivesTheNextStartAfterTheOldQualityWasCopied() {
        val app = RuntimeEnvironment.getApplication() as MeetingApp
        PrefsStorage(app, Gson(), "PREF_USER").storeInt("VIDEO_QUALITY_CELLULAR_2", VideoQuality.HIGH.ordinal)
        startInNewProcess(app)
        assertEquals(VideoQuality.HIGH, callSecurity(app).videoQualityCellular)

        val rest = RestServer().start()
        try {
            val main = startMain().get()
            main.findViewById<View>(R.id.settings_item)!!.tap()
            idleMain()
            main.findViewById<View>(R.id.bandwidth)!!.tap()
            idleMain()
            chooseCellularQuality(main, "Low")
        } finally {
            rest.stop()
        }
        startInNewProcess(app)
        assertEquals(VideoQuality.LOW, callSecurity(app).videoQualityCellular)
    }

    /** What the meeting reads when it joins. */
    private fun callSecurity(context: Context) = Gson().let { gson ->
        SettingsRepository(PrefsStorage(context, gson, "PREF_USER"), PrefsStorage(context, gson, "PREF_MEETING"), PrefsStorage(context, gson, "PREF_DEBUG"))
            .getCallSecurity()
    }

    /** The app's start in a new process: its component built anew, as Hilt_MeetingApp builds it, injects the app. */
    private fun startInNewProcess(app: MeetingApp) =
        (DaggerAppComponent.Builder().applicationContextModule(ContextHolder(app)).build() as ComponentInjector).injectMeetingApp(app)

    /** On the bandwidth screen: the user opens the mobile data quality and picks [choice] in its list's dialog. */
    private fun chooseCellularQuality(main: MainActivity, choice: String) {
        row(main, main.getString(R.string.settings_key_bandwidth_video_cellular)).tap()
        idleMain()
        val choices = (fragments(main).filterIsInstance<PreferenceDialogFragmentCompat>().single().requireDialog() as AlertDialog).listView
        choices.tapItem((0 until choices.count).first { choices.adapter.getItem(it).toString() == choice })
        idleMain()
    }

    /** The activity's fragments, nested ones too. */
    private fun fragments(main: MainActivity): Sequence<Fragment> {
        fun all(fragment: Fragment): Sequence<Fragment> = sequenceOf(fragment) + fragment.childFragmentManager.fragments.asSequence().flatMap(::all)
        return main.supportFragmentManager.fragments.asSequence().flatMap(::all)
    }

    /** The row of the preference [key] in the preference list of the settings screen shown. */
    private fun row(main: MainActivity, key: String): View {
        idleMain()
        val list = fragments(main).filterIsInstance<PreferenceFragmentCompat>().single().listView
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
