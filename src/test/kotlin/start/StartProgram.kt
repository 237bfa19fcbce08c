/*
 * Starts the REST server and launches MainActivity with a launcher intent. It then runs the main
 * looper until idle and reads from Robolectric's record which activity the launch asked for next.
 * show prints each visible view and draws the decor view to a PNG. The server is stopped in
 * finally, so a failed launch leaves none running.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.gdpr.ConsentActivity
import net.evvotec.anymeeting.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.RestServer
import java.io.File

/**
 * Starts the program as a launcher tap does, in Robolectric (the Android host here), against the
 * REST stand-in on this machine, and prints what the first screen shows (and the agreement screen a first start puts on top of it); pictures of
 * them go to target/start-screen.png and target/consent-screen.png. Run: mvn -B -ntp test -Dtest=StartProgram (not part of the test run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun start() {
        val server = RestServer().start()
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // setup() takes the activity through create, start, postCreate, resume and visible.
            val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric records started activities without launching them; this is null when
            // none was started.
            val next = shadowOf(controller.get()).nextStartedActivity
            println("Started ${controller.get().javaClass.name}; next activity asked for: ${next?.component?.className}")
            show(controller.get(), "target/start-screen.png")
            // A first start asks for the user agreement on top of the start screen (ConsentActivity).
            if (next?.component?.className == ConsentActivity::class.java.name) {
                // The consent activity is built from that recorded intent, since nothing launched
                // it.
                show(Robolectric.buildActivity(ConsentActivity::class.java, next).setup().get(), "target/consent-screen.png")
            }
        } finally {
            server.stop()
        }
    }

    private fun show(activity: Activity, picture: String) {
        val root = activity.window.decorView
        println("${activity.javaClass.simpleName}:")
        printViews(root, "")
        // createBitmap throws for a zero width or height, so a decor view that was never laid out
        // gives a 1×1 picture instead.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(picture).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen picture: $picture")
    }

    private fun printViews(view: View, indent: String) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // Generated ids have no resource name and make getResourceEntryName throw; runCatching
        // turns that into a line without #name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        // Each level down indents two more spaces; for example, a child of the decor view's child
        // starts with four.
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
