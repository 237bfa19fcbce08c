package net.evvotec.anymeeting.ui.features.settings

import collab.tap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.call.media.VideoQuality
import app.meeting.repository.SettingsRepository
import collab.idleMain
import collab.startMain
import com.google.gson.Gson
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
            preferences(main).findPreference<SwitchPreferenceCompat>(main.getString(R.string.settings_key_advanced_turn_servers))!!.performClick()
            main.onBackPressedDispatcher.onBackPressed()
            idleMain()
            main.findViewById<View>(R.id.bandwidth)!!.tap()
            idleMain()
            preferences(main).findPreference<ListPreference>(main.getString(R.string.settings_key_bandwidth_video_cellular))!!
                .let { if (it.callChangeListener("3")) it.value = "3" }

            // What the meeting reads when it joins.
            val gson = Gson()
            val call = SettingsRepository(PrefsStorage(main, gson, "PREF_USER"), PrefsStorage(main, gson, "PREF_MEETING"), PrefsStorage(main, gson, "PREF_DEBUG"))
                .getCallSecurity()
            assertTrue(call.iceTransportsRelay)
            assertEquals(VideoQuality.LOW, call.videoQualityCellular)
            assertEquals(VideoQuality.DEFAULT, call.videoQualityWifi)
        } finally {
            rest.stop()
        }
    }

    /** The preference list of the settings screen shown. */
    private fun preferences(main: MainActivity): PreferenceFragmentCompat {
        fun all(fragment: Fragment): Sequence<Fragment> = sequenceOf(fragment) + fragment.childFragmentManager.fragments.asSequence().flatMap(::all)
        return main.supportFragmentManager.fragments.asSequence().flatMap(::all).filterIsInstance<PreferenceFragmentCompat>().single()
    }
}
