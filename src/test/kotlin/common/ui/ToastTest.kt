/*
 * Checks both toast paths: the static helper given a string resource, and the context extension
 * given a ResourceText with format arguments. In each case it reads the resolved text back from
 * the Robolectric toast shadow.
 */
package common.ui

import android.app.Application
import app.flow.ToastUtils
import app.flow.showToastMessage
import app.text2.ResourceText
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToastTest {
    @Test
    fun toastsShowTheirText() {
        val context = RuntimeEnvironment.getApplication()

        ToastUtils.showToast(context, R.string.dialog_settings_btn)
        assertEquals("Settings", ShadowToast.getTextOfLatestToast())

        // The array supplies the format argument, so 3 is filled into the resource's text.
        context.showToastMessage(ResourceText(R.string.dialog_word_counter, arrayOf(3)))
        assertEquals("3 characters left", ShadowToast.getTextOfLatestToast())
    }
}
