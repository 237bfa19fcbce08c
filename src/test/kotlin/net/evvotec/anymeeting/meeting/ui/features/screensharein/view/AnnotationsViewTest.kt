/*
 * Draws the annotation view into a bitmap in Robolectric's native graphics mode and reads pixels
 * to check the stroke's colour. The helper sizes the view to the real screen and registers one
 * viewer. It then applies the colour events and feeds three draw events whose canvas size equals
 * the screen, so the coordinates need no scaling. The assertions sample the middle of the stroke
 * and a point off it.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein.view

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.flow.getRealScreenSize
import app.model.attendee.Attendee
import app.model.attendee.AttendeeType
import event.ColorEvent
import event.DrawEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The annotation layer over the own shared screen draws a stroke another attendee sends, in that attendee's colour. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnotationsViewTest {

    @Test
    fun viewersStrokeIsDrawnInItsColour() {
        val bitmap = strokeAfter(ColorEvent("#00FF00", 5))
        // (120, 200) is the stroke's middle point, so it must carry the viewer's colour. (120,
        // 300) lies 100 pixels below the stroke and stays transparent, because a new ARGB_8888
        // bitmap starts zeroed.
        assertEquals(Color.GREEN, bitmap.getPixel(120, 200))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(120, 300))
    }

    /** A colour event whose colour the view cannot read leaves the viewer's colour as it was. */
    @Test
    fun aColourItCannotReadLeavesTheViewersColour() {
        val bitmap = strokeAfter(ColorEvent("#00FF00", 5), ColorEvent("mauve-ish", 5))
        // The unreadable event comes after the green one, so green at the stroke's middle shows
        // the earlier colour was kept.
        assertEquals(Color.GREEN, bitmap.getPixel(120, 200))
    }

    /**
     * Viewer 5 ("Ann") sends [colours], then a stroke across y = 200 from x = 20 to 220; the
     * annotation layer over the screen is drawn into the returned bitmap.
     */
    private fun strokeAfter(vararg colours: ColorEvent): Bitmap {
        val context: Application = RuntimeEnvironment.getApplication()
        val screen = context.getRealScreenSize()
        val view = AnnotationsView(context, null)
        view.layout(0, 0, screen.x, screen.y)
        // Registers the attendee whose id 5 the colour and draw events carry.
        view.setAnnotations(listOf(viewer("5", "Ann")))

        colours.forEach { view.applyDrawableStyle(it) }
        // The viewer measured the points on a canvas of the screen's size, so they map one to one.
        view.applyAnnotation(DrawEvent(20f, 200f, screen.x, screen.y, 2, 5))
        // All three draw events carry 5, the same id as the colour events, so the points and the
        // colour belong to one attendee.
        view.applyAnnotation(DrawEvent(120f, 200f, screen.x, screen.y, 3, 5))
        view.applyAnnotation(DrawEvent(220f, 200f, screen.x, screen.y, 1, 5))

        val bitmap = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Builds an attendee of type ATTENDEE with the given id and name; these tests never vary the
     * other positional values.
     */
    private fun viewer(id: String, name: String) = Attendee(
        id, null, null, name, null, AttendeeType.ATTENDEE, false, true, false, false, true, false,
        false, false, true, false, true, true, true, null
    )
}
