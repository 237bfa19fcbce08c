package app.network2

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.call.media.Bandwidth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

// The Application stands in until MeetingApp joins the build.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BandwidthObserverTest {

    @Test
    fun startPublishesTheActiveNetworksLinkBandwidth() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).setLinkDownstreamBandwidthKbps(20_000)
        shadowOf(caps).setLinkUpstreamBandwidthKbps(5_000)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        val observer = BandwidthObserver(cm)
        assertTrue(observer.start().isSuccess)

        val bandwidth: Bandwidth? = observer.getBandwidthFlow().value
        assertEquals(5_000, bandwidth?.uplink)
        assertEquals(20_000, bandwidth?.downlink)
        observer.stop()
    }
}
