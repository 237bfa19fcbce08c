package net.evvotec.anymeeting.meeting.ui.features.screensharein.view

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ContextThemeWrapper
import annotation2.AnnotationEvent
import annotation2.ColorEvent
import annotation2.DrawEvent
import app.chat.emoji.MediaServiceFactory
import app.flow.getRealScreenSize
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import event.ColorEvent as ScreenColorEvent
import event.DrawEvent as ScreenDrawEvent

/** A viewer's colour and stroke, as the annotation data channel carries them, drawn on the sharer's annotation layer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnotationLayerTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun aViewersGreenStrokeIsDrawnOnTheAnnotationLayer() {
        val screen = context.getRealScreenSize()
        val view = AnnotationsView(context, null)
        view.layout(0, 0, screen.x, screen.y)
        val channel = listOf(
            ColorEvent("#00FF00", 7L),
            DrawEvent(20f, 60f, screen.x, screen.y, mouseDown = true, viewerAttendantId = 7L),
            DrawEvent(60f, 60f, screen.x, screen.y, mouseMove = true, viewerAttendantId = 7L),
            DrawEvent(100f, 60f, screen.x, screen.y, mouseUp = true, viewerAttendantId = 7L),
        ).map { it.toString() }

        val mapper = MediaServiceFactory()
        channel.mapNotNull { AnnotationEvent.fromString(it) }.mapNotNull { mapper.toAnnotationEvent(it) }.forEach {
            when (it) {
                is ScreenColorEvent -> view.applyDrawableStyle(it)
                is ScreenDrawEvent -> view.applyAnnotation(it)
            }
        }
        val bitmap = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        assertEquals(Color.GREEN, bitmap.getPixel(60, 60))
        assertEquals(0, bitmap.getPixel(60, 200))
    }
}
