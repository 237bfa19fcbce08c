/*
 * Covers the meeting stage fragment in two ways. startStage shows the stage over meeting
 * interfaces whose map answers getters by name and whose calls list records what the screens ask
 * for; each screen's view model is put into its store before the screen is created, and those
 * tests assert on recorded calls. The other tests join the app through the meeting clients and
 * showMeetingStage, then wait on what the node and media servers report. Shared helpers open the
 * more menu, answer the stage's question dialog, idle the looper for whole seconds and count the
 * annotation channel's sent messages.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import am.webrtc.EglBase
import android.os.Bundle
import android.view.MotionEvent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import option.OptionProvider
import net.evvotec.anymeeting.meeting.ui.features.common.media.MediaOptionsViewModel
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutViewModel
import app.model.attendee.Attendee
import app.model.attendee.AttendeeType
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.audio.AudioSettingsFormatter
import app.meeting.MeetingController
import app.meeting2.VideoData
import app.ui.model.MeetingTab
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.meeting.ui.features.MeetingInterfaces
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingFragment
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingViewModel
import net.evvotec.anymeeting.meeting.ui.features.driving.view.DrivingButton
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInViewModel
import app.call.media.VideoRestriction
import event.MeetingConnectionState
import net.evvotec.anymeeting.meeting.ui.features.screensharein.view.DrawingView
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeViewModel
import net.evvotec.anymeeting.meeting.ui.features.notes.MeetingNotesFragment
import net.evvotec.anymeeting.meeting.ui.features.notes.MeetingNotesViewModel
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsFragment
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsViewModel
import net.evvotec.anymeeting.meeting.ui.features.talkingindicator.TalkingIndicatorFragment
import net.evvotec.anymeeting.meeting.ui.features.talkingindicator.TalkingIndicatorViewModel
import net.evvotec.anymeeting.meeting.ui.features.video.VideoFragment
import net.evvotec.anymeeting.meeting.ui.features.videoout.FloatingVideoFragment
import net.evvotec.anymeeting.meeting.ui.features.videoout.FloatingVideoViewModel
import net.evvotec.anymeeting.meeting.ui.features.video.VideoViewModel
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import net.evvotec.anymeeting.MeetingApp
import androidx.appcompat.app.AlertDialog
import app.livedata3.Event
import app.meeting.annotation.AnnotationViewModel
import app.meeting2.EmojiReaction
import app.meeting2.EmojiReaction2
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.ui.features.pager.view.EmojiOverlay
import net.evvotec.anymeeting.meeting.ui.features.toolbar.ToolbarViewModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import app.meeting.di.MeetingDependencyHolder
import app.meeting2.RecordingState
import android.content.DialogInterface
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import recording.dialogs.StartRecordingDialog
import recording.dialogs.ContinueRecordingDialog
import collab.idleMain
import collab.tap
import collab.openPanel
import collab.panels
import collab.panel
import collab.showMeetingStage
import collab.MeetingClients
import collab.joinApp
import collab.leaveApp
import collab.waitOnMeetingMedia
import android.widget.ImageView
import app.e2ee.host.DisableEndToEndHostViewModel
import app.e2ee.host.DisableHostFlowDialog
import net.evvotec.anymeeting.meeting.ui.features.pager.view.RaiseHandOverlay
import android.Manifest
import collab.addCamera
import collab.until
import collab.waitOnMain
import collab.tap
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonNull
import android.content.Intent
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingStatus
import app.meeting.notification.ChatNotificationData
import app.meeting.notification.MeetingNotification
import app.meeting.notification.MeetingNotificationFactory
import app.model.attendee.AttendeeJoinRequest
import app.text2.PlainText
import collab.RunningMeeting
import net.evvotec.anymeeting.common.ui.DialogConstantsKt
import android.view.ViewGroup
import annotation.AnnotationInManager
import annotation.AnnotationOutManager
import app.media.projection.MediaProjectionData
import app.meeting.di.MeetingComponentImpl
import collab.await
import collab.tap
import ib.ScreenShareOutManager
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.AnnotationButton

/**
 * The meeting stage: the pager shows the video page of the meeting's layout, with the own video
 * floating over it, the names of who is talking and the media buttons; the tab bar opens
 * the backdrop on the notes and attendees panels (the chat panel reads the meeting component's chat
 * repository itself, so it is not opened here); in driving mode the stage is the driving screen.
 * The toolbar on top shows the meeting's state and leaves, minimises, switches the audio route and
 * the video layout; the media buttons' reactions popup sends reactions, raises the own hand and lowers it, and
 * their recording option asks for the recording dialog, whose answer the stage hands back to them.
 * The screens' view models are built as the meeting component's factory builds them, on the
 * meeting interfaces.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MeetingStageTest {

    @Test
    fun stageShowsTheVideoPageAndTheTabsOpenTheirPanels() {
        // Grid mode with only startStage's defaults: one video page holding attendee 7's video,
        // and two attendees of which only the first is talking.
        val (stage, meeting) = startStage(VideoMode.GRID)

        val pager = stage.requireView().findViewById<ViewPager2>(R.id.pager)!!
        // Without a page-range answer the grid has a single page; the next test gives a range of
        // two.
        assertEquals(1, pager.adapter!!.itemCount)
        assertTrue(stage.childFragmentManager.fragments.any { it is VideoFragment })
        assertTrue(stage.childFragmentManager.fragments.any { it is FloatingVideoFragment })
        // Only the attendee flagged as talking is named, with the first name kept and the last
        // name cut to its initial.
        assertEquals("Talking: Ann L", stage.requireView().findViewById<TextView>(R.id.talkingIndicator)!!.text.toString())
        // The media buttons: microphone, camera, screen share, reactions, more; the microphone
        // button asks the meeting to change the microphone.
        val buttons = stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
        // Five buttons in this order: microphone, camera, screen share, reactions, more. Other
        // tests reach them by position: 0 for the microphone, 1 for the camera, 3 for reactions
        // and 4 for more.
        assertEquals(5, buttons.adapter!!.itemCount)
        buttons.getChildAt(0).tap()
        idleMain()
        // The microphone change appears among the recorded calls as setChatOpen with an argument,
        // which is left open here. The message prints every recorded call if the check fails.
        assertTrue(meeting.calls.toString(), meeting.calls.any { it.startsWith("setChatOpen(") })

        val panels = stage.panels
        // The pager view model comes from the stage's own store, where startStage put it before
        // the stage was created, so this is the instance the stage uses.
        val pagerViewModel = ViewModelProvider(stage).get(PagerMeetingViewModel::class.java)
        // openPanel taps the tab and returns the panel. The navigation destination, the selected
        // tab, the backdrop flag and the panels container's visibility must all agree afterwards.
        stage.openPanel<MeetingNotesFragment>(R.id.notes)
        assertEquals(R.id.meetingNotesFragment, panels.navController.currentDestination?.id)
        assertEquals(MeetingTab.NOTES, pagerViewModel.selectedTab.value)
        assertEquals(true, pagerViewModel.backdropOpened.value)
        assertEquals(View.VISIBLE, panels.requireView().visibility)

        // A second tab moves the same open backdrop to another destination without closing it
        // first.
        stage.openPanel<AttendeeFragment>(R.id.attendees)
        assertEquals(R.id.attendeeFragment, panels.navController.currentDestination?.id)
    }

    @Test
    fun theGridHasAPageForEachPageTheMeetingsPageRangeCounts() {
        // The meeting's page range: the grid is on its first page of two.
        val (stage, _) = startStage(VideoMode.GRID, mapOf("getVideoQualityState" to MutableLiveData(Event(0 to 2))))

        val pager = stage.requireView().findViewById<ViewPager2>(R.id.pager)!!
        // The pair in the event is the current page and the page count, here page 0 of 2, so the
        // adapter must grow to two items. The count is awaited because it may change after the
        // first layout.
        waitOnMain { pager.adapter!!.itemCount == 2 }
        // Jumping without a smooth scroll creates the second page at once. Each VideoFragment's
        // view model carries its page index, and one of them must hold 1.
        pager.setCurrentItem(1, false)
        waitOnMain { stage.childFragmentManager.fragments.filterIsInstance<VideoFragment>().any { ViewModelProvider(it).get(VideoViewModel::class.java).page == 1 } }
    }

    @Test
    fun inDrivingModeTheStageIsTheDrivingScreenAndATapTogglesTheMicrophone() {
        // The microphone's mute as the media buttons read it; the raise-hand flag beside it.
        val micMuted = MutableLiveData(false)
        // getScreenShareState is the mute source the media buttons read, as the comment above
        // says, and getMuteState is the raise-hand flag. The microphone starts unmuted.
        val (stage, meeting) = startStage(VideoMode.DRIVING, mapOf("getScreenShareState" to micMuted, "getMuteState" to MutableLiveData(true)))

        val pager = stage.requireView().findViewById<ViewPager2>(R.id.pager)!!
        assertEquals(1, pager.adapter!!.itemCount)
        val driving = stage.childFragmentManager.fragments.filterIsInstance<DrivingFragment>().single()
        val button = driving.requireView().findViewById<DrivingButton>(R.id.toggleMicButton)!!
        // The button's drivingMode follows the mute state: false while the microphone is on.
        assertEquals(false, button.drivingMode)
        // The tap goes to the driving screen's root view, not to the button, so any tap on the
        // screen toggles the microphone.
        driving.requireView().tap()
        idleMain()
        // The tap mutes the microphone the way the media buttons do; the screen then looks muted.
        assertTrue(meeting.calls.toString(), "setChatOpen(true)" in meeting.calls)
        // The test sets the mute answer itself after the recorded call. setValue on the main
        // thread notifies observers synchronously, so no idle is needed before the check.
        micMuted.value = true
        assertEquals(true, button.drivingMode)
    }

    @Test
    fun anotherAttendeesSharedScreenGetsTheFirstPageOfTheStage() {
        // The ids of attendees who share their screen. The list starts empty, so the stage starts
        // with the video page alone.
        val shares = MutableLiveData<List<Long>>(emptyList())
        val (stage, _) = startStage(VideoMode.GRID, mapOf(
            "getIds" to shares, "getErrorState" to MutableLiveData(VideoRestriction.NONE), "getRoomState" to MutableLiveData(video(42, "Cy")),
            "getVideoQualityState" to MutableLiveData(Event(0 to 1)), "getNetworkQualityState" to MutableLiveData(MeetingConnectionState.CONNECTED)
        ))
        val pager = stage.requireView().findViewById<ViewPager2>(R.id.pager)!!
        // Before any share there is one page, the video grid of a single-page range.
        assertEquals(1, pager.adapter!!.itemCount)

        // A single sharer, id 42, matching the room state's video, adds a share page in front of
        // the grid.
        shares.value = listOf(42L)
        waitOnMain { pager.adapter!!.itemCount >= 2 }
        assertEquals(2, pager.adapter!!.itemCount)
        idleMain()
        // single fails unless exactly one share page exists. Its name label comes from the room
        // state's video.
        val share = stage.childFragmentManager.fragments.filterIsInstance<ScreenShareInFragment>().single()
        assertEquals("Cy", share.requireView().findViewById<TextView>(R.id.userName)!!.text.toString())
        // Drawing on the shared screen is off until the annotation tool turns it on.
        assertEquals(false, share.requireView().findViewById<DrawingView>(R.id.drawingView)!!.drawingEnabled)
        // A two-finger touch on the shared screen locks the stage's paging: the pager takes no
        // swipes until the fingers are lifted.
        val overlay = share.requireView().findViewById<View>(R.id.meetingOverlay)!!
        // A pointer-down for a second finger: pointer index 1 is shifted into the action bits, and
        // the two pointers, ids 0 and 1, sit at different points. This is a two-finger touch as
        // the overlay receives it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
            arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 }),
            arrayOf(MotionEvent.PointerCoords().apply { x = 10f; y = 10f }, MotionEvent.PointerCoords().apply { x = 50f; y = 50f }), 0, 0, 1f, 1f, 0, 0, 0, 0))
        idleMain()
        // While two fingers are down, the pager takes no swipes.
        assertFalse(pager.isUserInputEnabled)
        // An up event with every finger lifted releases the lock.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idleMain()
        assertTrue(pager.isUserInputEnabled)
    }

    /**
     * Drawing on another attendee's share: the strokes fade a while after a stroke ends, here while
     * the next press is held; that press lifted without a move ends quietly, and drawing goes on.
     */
    @Test
    fun aPressHeldOnTheSharedScreenWhileTheStrokesFadeIsLiftedAndDrawingGoesOn() {
        // The same LiveData answers both the room state and the pending state, so the pending
        // check sees the very video the share page shows.
        val share = MutableLiveData(video(42, "Cy"))
        val (stage, _) = startStage(VideoMode.GRID, mapOf(
            "getIds" to MutableLiveData(listOf(42L)), "getErrorState" to MutableLiveData(VideoRestriction.NONE), "getRoomState" to share,
            "getVideoQualityState" to MutableLiveData(Event(0 to 1)), "getNetworkQualityState" to MutableLiveData(MeetingConnectionState.CONNECTED),
            // The sharer supports annotation, its share is connected and no annotation runs: drawing is on.
            "getSpeakerState" to MutableLiveData(true), "getPendingState" to share, "getRecordingState" to MutableLiveData(false)
        ))
        // The share page can arrive after the first layout, so it is awaited before being looked
        // up.
        waitOnMain { stage.childFragmentManager.fragments.any { it is ScreenShareInFragment } }
        val page = stage.childFragmentManager.fragments.filterIsInstance<ScreenShareInFragment>().single().requireView()
        val drawing = page.findViewById<DrawingView>(R.id.drawingView)!!
        // Drawing turns on only after the speaker, pending and recording answers above have been
        // read, so it is awaited too.
        waitOnMain { drawing.drawingEnabled }
        val overlay = page.findViewById<View>(R.id.meetingOverlay)!!
        // isShown needs the overlay and all its parents to be visible, so the touches below reach
        // a view on screen.
        assertTrue(overlay.isShown)
        // Single-finger events at a fixed y. time is the event time in milliseconds, which lets
        // the sequence hold a press from 100 to 6100.
        fun touch(time: Long, action: Int, x: Float) = overlay.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 20f, 0))

        // A complete first stroke: down, move and up within 20 ms.
        touch(0, MotionEvent.ACTION_DOWN, 10f)
        touch(10, MotionEvent.ACTION_MOVE, 30f)
        touch(20, MotionEvent.ACTION_UP, 30f)
        // The next press is held until the strokes have faded.
        touch(100, MotionEvent.ACTION_DOWN, 50f)
        // Six seconds of main-looper time pass with the second press still down, and the strokes
        // must have faded fully, to alpha 0.
        idleFor(6)
        assertEquals(0f, drawing.alpha)
        // The press is lifted six seconds after it began, with no move in between.
        touch(6100, MotionEvent.ACTION_UP, 50f)
        idleMain()
        // A new stroke shows again.
        touch(6200, MotionEvent.ACTION_DOWN, 10f)
        touch(6210, MotionEvent.ACTION_MOVE, 30f)
        assertEquals(1f, drawing.alpha)
    }

    /**
     * Attendees who share as soon as they join: the node tells the host of each (add-attendee), then of its
     * screen video (screen-video-updated), back to back. The share's page comes on the host's stage every time:
     * the meeting takes the node's events in the order they came, and a screen video taken before its attendee
     * is known is lost. Twenty of them, for one taken the other way round is enough to lose a share.
     */
    @Test
    fun theShareOfAnAttendeeWhoSharesAsTheyJoinGetsTheHostsStage() {
        MeetingClients().use { clients ->
            clients.joinApp("975318642", "7", "Ann", type = "host")
            val (_, stage) = showMeetingStage()
            try {
                // The node-side client of the app's own attendee, 7. Events sent to it reach the
                // app as the node's events.
                val app = clients.server.meeting("975318642").attendees.getValue(7L).client
                // True while any share page is on the stage.
                fun shown() = stage.childFragmentManager.fragments.any { it is ScreenShareInFragment }
                fun screenVideo(id: Long, on: Boolean) =
                    clients.server.send(app, "screen-video-updated", buildJsonObject { put("attendantId", "$id"); put("isEnabled", on) })
                // Ids 101 to 120, twenty rounds. Each round must show the share's page and then
                // lose it again, so every round starts with no share on the stage.
                for (id in 101L..120L) {
                    // add-attendee goes first, with empty device permissions and a connected
                    // socket state. The screen video follows right after with no wait, the
                    // back-to-back order the comment above describes.
                    clients.server.send(app, "add-attendee", buildJsonObject {
                        put("attendantId", "$id")
                        put("screenName", "User $id")
                        put("devicePermissions", buildJsonObject {})
                        put("connectivity", buildJsonObject { put("socketState", "connected") })
                    })
                    screenVideo(id, true)
                    waitOnMain { shown() }
                    // Turning the share off and waiting for its page to go makes sure the next
                    // round's page is that attendee's own, not one left over.
                    screenVideo(id, false)
                    waitOnMain { !shown() }
                }
            } finally {
                leaveApp()
            }
        }
    }

    /**
     * Another attendee's share that supports annotation (started as the app starts it, announced and running):
     * the toolbar's pencil turns drawing on (the annotation connection to the sharer connects); a colour picked
     * on the palette that takes the toolbar row's place and two strokes go out on its data channel, a stroke while
     * drawing is off sends nothing, and the palette's close turns drawing off and brings the row back.
     */
    @Test
    fun thePencilDrawsOnAnotherAttendeesShareThatSupportsAnnotation() {
        MeetingClients().use { clients ->
            clients.joinApp("975318642", "7", "Ann")
            // A second running meeting, joined as host with id 8, is the sharer, while the app
            // joins as attendee 7.
            val sharer = RunningMeeting(clients, RuntimeEnvironment.getApplication(), "975318642", 8, "host")
            val (_, stage) = showMeetingStage()
            try {
                // Attendee 8 shares; once its screen publisher runs, the node tells both of the running share.
                sharer.awaitAudioBridge()
                val share = sharer.manager<ScreenShareOutManager>()
                share.start(MediaProjectionData(Intent(), requirePrimary = true))
                share.observeState().await { it?.state == RtcPeerState.CONNECTED }
                val attendees = clients.server.meeting("975318642").attendees
                // Both attendees are told of a running screen share owned by 8. The ids are sent
                // as strings.
                for (id in listOf(7L, 8L)) clients.server.send(attendees.getValue(id).client, "content-status", buildJsonObject { put("ownerID", "8"); put("state", "running"); put("type", "screenshare") })
                // Only the app is told of 8's screen video, and that puts the share page on its
                // stage.
                clients.server.send(attendees.getValue(7L).client, "screen-video-updated", buildJsonObject { put("attendantId", "8"); put("isEnabled", true) })
                val pencil = stage.requireView().findViewById<AnnotationButton>(R.id.annotationButton)!!
                // The pencil appears once the share supports annotation. It is awaited with the
                // meeting media's wait because that state comes from media connections.
                waitOnMeetingMedia { pencil.visibility == View.VISIBLE }
                val page = stage.childFragmentManager.fragments.filterIsInstance<ScreenShareInFragment>().single().requireView()
                val drawing = page.findViewById<DrawingView>(R.id.drawingView)!!
                // points holds x,y pairs: the first pair is the press, the last the release, and
                // every pair in between is a move, with events 10 ms apart. Example: six floats
                // make three pairs, so down, one move, up.
                fun stroke(vararg points: Float) {
                    idleMain()
                    // The move count is points.size / 2 - 2. For eight floats that is 4 pairs, so
                    // two moves between the down and the up.
                    val actions = listOf(MotionEvent.ACTION_DOWN) + List(points.size / 2 - 2) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
                    actions.forEachIndexed { i, action -> page.findViewById<View>(R.id.meetingOverlay)!!.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, points[2 * i], points[2 * i + 1], 0)) }
                    idleMain()
                }

                // Drawing off, a stroke sends nothing: the channel the pencil's tap connects starts with none sent.
                stroke(10f, 10f, 40f, 40f, 60f, 40f)
                // The pencil's open button turns drawing on and sets up the annotation connection
                // to the sharer.
                pencil.binding.pencilOpenButton.tap()
                waitOnMeetingMedia { drawing.drawingEnabled }
                // The open button is fully opaque while drawing is on.
                assertEquals(1f, pencil.binding.pencilOpenButton.alpha)
                // The count is zero, so the stroke made before the channel existed was neither
                // queued nor sent later.
                assertEquals(0, annotationMessagesSent())
                // The palette takes the toolbar row's place: its transition runs as the screen draws frames.
                val motion = stage.requireView().findViewById<View>(R.id.annotationMotionLayout)!!
                // Forty steps of 16 ms, 640 ms in all. Drawing the motion layout into a 1x1 bitmap
                // after each step is what moves its transition on.
                fun frames() = repeat(40) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                    motion.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
                }
                frames()
                // A colour, then two strokes of a press, two moves and a release each: nine messages.
                stage.requireView().findViewById<ViewGroup>(R.id.palletLayout)!!.getChildAt(2).tap()
                // Each stroke here is four events (press, two moves, release), so one colour plus
                // 2 x 4 events gives the nine messages awaited below.
                stroke(10f, 10f, 20f, 20f, 30f, 25f, 30f, 25f)
                stroke(50f, 50f, 60f, 70f, 80f, 90f, 80f, 90f)
                // The count is read from the peer's stats, which can trail the taps, so it is
                // awaited.
                waitOnMeetingMedia { annotationMessagesSent() == 9 }
                // The sharer's side of the app's connection is up, and the sharer's last word to the viewers is to go on: drawing stays on.
                sharer.manager<AnnotationInManager>().participants.value.single { it.sessionId == 7L }.stateFlow.await { it == RtcPeerState.CONNECTED }
                // Of the suspend and continue events the server has received for owner 8, the last
                // must be continue. until retries the check, and the assertion fails if it never
                // holds.
                assertTrue(until { clients.server.received.lastOrNull { it in listOf("client-event:sa-suspend:8", "client-event:sa-continue:8") } == "client-event:sa-continue:8" })
                idleMain()
                assertTrue(drawing.drawingEnabled)

                // The close button belongs to the palette, not to the pencil.
                stage.requireView().findViewById<View>(R.id.pencilCloseButton)!!.tap()
                waitOnMeetingMedia { !drawing.drawingEnabled }
                // More frames let the reverse transition finish, so the pencil's row is on screen
                // again.
                frames()
                assertTrue(pencil.binding.pencilOpenButton.isShown)
            } finally {
                leaveApp()
            }
        }
    }

    /** The messages the app's annotation connection has sent on its data channel, as its peer's stats count them. */
    private fun annotationMessagesSent(): Int {
        // The cast fails if the dependency holder holds another component implementation.
        val component = MeetingDependencyHolder.getInstance() as MeetingComponentImpl
        @Suppress("UNCHECKED_CAST")
        val managers = (MeetingComponentImpl::class.java.getDeclaredField("listenersProvider").apply { isAccessible = true }.get(component) as Provider<List<*>>).get()
        // Exactly one AnnotationOutManager must be among the managers, and its current annotation
        // must be set. getStatsJson is called inside runBlocking.
        val stats = runBlocking { managers.filterIsInstance<AnnotationOutManager>().single().currentAnnotation.value!!.getStatsJson() }!!
        // The stats map holds one entry per report, and exactly one of them must be of type
        // data-channel.
        val channel = stats["statsMap"]!!.jsonObject.values.single { it.jsonObject["type"]?.jsonPrimitive?.content == "data-channel" }
        // Returns that report's members.messagesSent as an int. A missing key throws instead of
        // counting as zero.
        return channel.jsonObject["members"]!!.jsonObject["messagesSent"]!!.jsonPrimitive.int
    }

    @Test
    fun theMediaOptionsMenuOpensTheMeetingSettingsInTheBackdrop() {
        val (stage, _) = startStage(VideoMode.GRID)

        // The more menu's first row opens the meeting settings in the backdrop.
        openMoreMenu(stage).first().tap()
        idleMain()

        val pagerViewModel = ViewModelProvider(stage).get(PagerMeetingViewModel::class.java)
        assertEquals(R.id.meetingSettingsFragment, stage.panels.navController.currentDestination?.id)
        assertEquals(true, pagerViewModel.backdropOpened.value)
        // The settings' close hides them again.
        pagerViewModel.setSettingsVisible(false)
        assertEquals(false, pagerViewModel.backdropOpened.value)
    }

    /** A rotation keeps the backdrop as the user left it after the settings: closed with back, or on the panel of a tab tapped since. */
    @Test
    fun aRotationDoesNotBringBackTheMeetingSettingsOnceLeft() {
        MeetingClients().use { clients ->
            clients.joinApp("531975", "7", "Ann")
            // A var, so that rotate can swap in the recreated stage. opened then reads the view
            // model of whichever stage is current.
            var (controller, stage) = showMeetingStage()
            // recreate destroys and rebuilds the activity. The stage is looked up again because
            // the old fragment instance is gone.
            fun rotate() { controller.recreate(); idleMain(); stage = controller.get().supportFragmentManager.fragments.filterIsInstance<PagerMeetingFragment>().single() }
            fun opened() = ViewModelProvider(stage).get(PagerMeetingViewModel::class.java).backdropOpened.value
            try {
                openMoreMenu(stage).first().tap()
                idleMain()
                // Back closes the settings. After the rotation the backdrop must stay closed and
                // not reopen on the settings.
                stage.requireActivity().onBackPressedDispatcher.onBackPressed()
                idleMain()
                rotate()
                assertEquals(false, opened())

                openMoreMenu(stage).first().tap()
                idleMain()
                // The settings are opened again and then the notes tab is tapped. After the
                // rotation the backdrop must show the notes.
                stage.openPanel<MeetingNotesFragment>(R.id.notes)
                rotate()
                assertEquals(R.id.meetingNotesFragment, stage.panels.navController.currentDestination?.id)
            } finally {
                leaveApp()
            }
        }
    }

    /** The settings' security page (where the host's encryption dialogs open) stays in the backdrop when the screen turns. */
    @Test
    fun aRotationKeepsTheSecuritySettingsOpenedFromTheMeetingSettings() {
        MeetingClients().use { clients ->
            clients.joinApp("531976", "7", "Ann", type = "host")
            val (controller, stage) = showMeetingStage()
            try {
                openMoreMenu(stage).first().tap()
                idleMain()
                // The security entry in the settings panel moves the backdrop on to the security
                // page.
                stage.panel<MeetingSettingsFragment>().requireView().findViewById<View>(R.id.securitySettings)!!.tap()
                idleMain()
                controller.recreate()
                idleMain()
                // The recreated activity holds a new stage, and single fails if the old one is
                // still there.
                val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<PagerMeetingFragment>().single()
                assertEquals(R.id.meetingSecuritySettingsFragment, restored.panels.navController.currentDestination?.id)
            } finally {
                leaveApp()
            }
        }
    }

    /** In multi-window the attendee panel shows a close icon (its toolbar's home): it closes the backdrop. */
    @Test
    fun theAttendeePanelsCloseIconClosesTheBackdrop() {
        MeetingClients().use { clients ->
            clients.joinApp("531976", "7", "Ann")
            // The lambda gets the activity before the stage is shown, so multi-window mode is on
            // when the panel builds its toolbar.
            val (_, stage) = showMeetingStage { shadowOf(it).setInMultiWindowMode(true) }
            try {
                stage.openPanel<AttendeeFragment>(R.id.attendees)
                val toolbar = stage.panel<AttendeeFragment>().requireView().findViewById<Toolbar>(R.id.toolbar)!!
                // The close icon is the toolbar child that is an ImageButton drawing exactly the
                // navigation icon. The identity check picks it out from the other buttons.
                toolbar.children.first { it is ImageButton && it.drawable === toolbar.navigationIcon }.tap()
                idleMain()
                assertEquals(false, ViewModelProvider(stage).get(PagerMeetingViewModel::class.java).backdropOpened.value)
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun aLockedMeetingsToolbarShowsRecordingEncryptionAndTheLockThatUnlocksIt() {
        // Together these four answers make the toolbar show its recording, encryption and lock
        // icons.
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf(
            "getVisibleState" to MutableLiveData(true), "isEndToEndEncryptionEnabled" to MutableLiveData(true),
            "getChatEnabled" to MutableLiveData(false), "getHostState" to MutableLiveData(true)
        ))
        val toolbar = stage.requireView().findViewById<View>(R.id.customToolbar)!!

        for (option in listOf(R.id.recordingAnimationView, R.id.e2eeIcon, R.id.lock)) {
            assertEquals(View.VISIBLE, toolbar.findViewById<View>(option)!!.visibility)
        }
        // With these answers the pencil stays gone.
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.annotationButton)!!.visibility)
        toolbar.findViewById<View>(R.id.lock)!!.tap()
        // The lock's tap reaches the meeting as setRecording(false). awaitCall retries until the
        // call shows.
        awaitCall(meeting, "setRecording(false)")
        // An attendee learns that only the host may turn end-to-end encryption off.
        toolbar.findViewById<View>(R.id.e2eeIcon)!!.tap()
        idleMain()
        // isHost is not answered here, so the encryption icon opens the not-allowed dialog, which
        // is found by its tag among the stage's child fragments.
        assertTrue(stage.childFragmentManager.findFragmentByTag("dialog_disable_e2ee_not_allowed") != null)
    }

    @Test
    fun theToolbarSwitchesTheAudioRouteMinimisesAndLeaves() {
        // Two audio devices: a speaker with id 1 and no name, and a Bluetooth headset with id 2.
        val speaker = AudioDevice(AudioDeviceType.SPEAKER, "1", null)
        val headset = AudioDevice(AudioDeviceType.BLUETOOTH, "2", "Headset")
        // The device list and the selected device, the speaker, are answered under these keys.
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf(
            "getSelectedParticipants" to listOf(speaker, headset), "getParticipantFilter" to speaker
        ))
        val toolbar = stage.requireView().findViewById<View>(R.id.customToolbar)!!

        toolbar.findViewById<View>(R.id.audioSelector)!!.tap()
        idleMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Row 1 is the headset, the second device in the list, so the recorded call must carry
        // that device.
        dialog.listView.performItemClick(null, 1, 1)
        idleMain()
        assertTrue(meeting.calls.toString(), "selectParticipant($headset)" in meeting.calls)

        toolbar.findViewById<View>(R.id.minimise)!!.tap()
        idleMain()
        // Minimise moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(stage.requireActivity()).isTaskMovedToBack)

        // Leave asks first; the attendee's accept leaves.
        toolbar.findViewById<View>(R.id.leaveMeeting)!!.tap()
        idleMain()
        // No quit call yet, because the leave button only asks.
        assertTrue(meeting.calls.toString(), meeting.calls.none { it.startsWith("quitMeeting") })
        // The positive button of the attendee's question leaves without ending the meeting,
        // recorded as quitMeeting(false).
        answerTheQuestion(stage, DialogInterface.BUTTON_POSITIVE)
        assertTrue(meeting.calls.toString(), "quitMeeting(false)" in meeting.calls)
    }

    @Test
    fun theHostsLeaveAsksWhetherToEndTheMeetingForEveryoneOrOnlyLeave() {
        // With isHost answered true, the leave question offers to end the meeting for everyone.
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf("isHost" to true))

        // Back asks as the toolbar's leave does; the host's cancel button only leaves.
        stage.requireActivity().onBackPressedDispatcher.onBackPressed()
        idleMain()
        assertTrue(meeting.calls.toString(), meeting.calls.none { it.startsWith("quitMeeting") })
        // For the host the negative button only leaves, recorded as quitMeeting(false).
        answerTheQuestion(stage, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("quitMeeting(false)"), meeting.calls.filter { it.startsWith("quitMeeting") })
        // Its accept ends the meeting for everyone.
        stage.requireView().findViewById<View>(R.id.leaveMeeting)!!.tap()
        idleMain()
        answerTheQuestion(stage, DialogInterface.BUTTON_POSITIVE)
        // The positive button ends the meeting for everyone, and the list now holds both calls in
        // order.
        assertEquals(listOf("quitMeeting(false)", "quitMeeting(true)"), meeting.calls.filter { it.startsWith("quitMeeting") })
    }

    /** Opens the media options' "more" menu (the fifth button): each of its items as the popup shows it. */
    private fun openMoreMenu(stage: PagerMeetingFragment): List<View> {
        // Index 4 is the more button. Its menu shows in a popup window, read as the application's
        // latest popup.
        stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(4).tap()
        idleMain()
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
        // The rows come back as the list view's children in layout order, which is the order of
        // the menu's rows.
        return (0 until options.childCount).map(options::getChildAt)
    }

    /** The stage's open question (an AlertDialogFragment beside it) answered with [button]. */
    private fun answerTheQuestion(stage: PagerMeetingFragment, button: Int) {
        // The question sits in the stage's parent fragment manager, not its child one. single
        // fails if none or more than one is open.
        val question = stage.parentFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().single()
        (question.requireDialog() as AlertDialog).getButton(button).tap()
        idleMain()
    }

    @Test
    fun theToolbarsLayoutMenuSwitchesTheMeetingToDrivingMode() {
        val (stage, meeting) = startStage(VideoMode.GRID)

        stage.requireView().findViewById<View>(R.id.videoLayoutOptions)!!.tap()
        idleMain()
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
        // Four layout options; the fourth switches to driving mode.
        assertEquals(4, options.childCount)
        options.getChildAt(3).tap()

        // The switch is recorded as addListener(DRIVING), and clearDialog() is recorded as well.
        assertTrue(meeting.calls.toString(), "addListener(DRIVING)" in meeting.calls)
        assertTrue(meeting.calls.toString(), "clearDialog()" in meeting.calls)
    }

    @Test
    fun theReactionsButtonSendsAReactionThatFliesOverTheStage() {
        val reactions = MutableLiveData<Event<EmojiReaction>>()
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf("getEventState" to reactions))
        val buttons = stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!

        // Index 3 is the reactions button, which opens the emoji popup.
        buttons.getChildAt(3).tap()
        idleMain()
        val emojis = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
        emojis.getChildAt(0).findViewById<View>(R.id.emojiIcon)!!.tap()
        // Tapping the first emoji's icon is recorded as setJoinState(FINE).
        assertTrue(meeting.calls.toString(), "setJoinState(FINE)" in meeting.calls)
        // The meeting hands the reaction back; it flies over the stage with the sender's name.
        reactions.value = Event(EmojiReaction("7", "Ann", EmojiReaction2.FINE))
        val overlay = stage.requireView().findViewById<EmojiOverlay>(R.id.emojiContent)!!
        assertEquals("Ann", overlay.getChildAt(0).findViewById<TextView>(R.id.emojiText)!!.text.toString())
    }

    /** The reactions popup's hand raises the own hand; with it raised the popup offers to lower it, and its tap does; the other attendee sees each. */
    @Test
    fun theReactionsPopupRaisesTheOwnHandAndThenLowersIt() {
        MeetingClients().use { clients ->
            clients.joinApp("579135", "7", "Ann")
            val bo = clients.join("579135", 8)
            val (_, stage) = showMeetingStage()
            try {
                val reactions = stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(3)
                // The reactions button is enabled only once the meeting allows reactions, so taps
                // before that would do nothing.
                waitOnMain { reactions.findViewById<View>(R.id.text)!!.isEnabled }
                // Each call opens a fresh popup and returns its hand row, so the text read from it
                // is current.
                fun handItem(): View {
                    reactions.tap()
                    idleMain()
                    return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.raiseHandButton)!!
                }
                fun offers() = handItem().findViewById<TextView>(R.id.buttonText)!!.text.toString()
                // The listener for the next raised-hands update is set up before the tap, so the
                // update cannot be missed. The event's JSON is returned as text.
                fun handsBoSeesAfterTapping(item: View): String {
                    val hands = clients.nextEvent(bo, "raised-hands-updated")
                    item.tap()
                    return clients.await(hands).toString()
                }

                assertEquals(stage.getString(R.string.button_raise_hand), offers())
                // After the raise, the update lists id 7 alone.
                assertEquals("{\"raisedHands\":[7]}", handsBoSeesAfterTapping(handItem()))
                // Once the own raised state comes back, the popup offers to lower the hand.
                waitOnMain { offers() == stage.getString(R.string.button_lower_hand) }
                // Lowering sends an empty list.
                assertEquals("{\"raisedHands\":[]}", handsBoSeesAfterTapping(handItem()))
                waitOnMain { offers() == stage.getString(R.string.button_raise_hand) }
            } finally {
                leaveApp()
            }
        }
    }

    /** With a recording already made, the option asks whether to continue it; the answer asks the meeting to record. */
    @Test
    fun theHostsRecordingOptionAfterARecordingShowsTheContinueDialog() {
        // A host who may record and whose isRecording answer is true. The more menu's start row
        // then opens the continue dialog.
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf(
            "isHost" to true, "getCallStatus" to MutableLiveData(RecordingState(canRecord = true)), "isRecording" to true,
            "isEndToEndEncryptionEnabled" to MutableLiveData(false), "getHandRaisedState" to MutableLiveData(false)
        ))

        val start = RuntimeEnvironment.getApplication().getString(R.string.button_start_recording)
        // The row is found by its text, and single fails if no row or several rows carry it.
        openMoreMenu(stage).single { it.findViewById<TextView>(R.id.text)!!.text.toString() == start }.tap()
        idleMain()
        val dialog = stage.childFragmentManager.fragments.filterIsInstance<ContinueRecordingDialog>().single()
        dialog.requireDialog().findViewById<View>(R.id.continueRecordingButton)!!.tap()
        idleMain()
        // The continue answer is recorded as startScreenShare().
        awaitCall(meeting, "startScreenShare()")
    }

    @Test
    fun theHostsAnswerToTheToolbarsStopRecordingQuestionStopsTheRecordingOnce() {
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf("isHost" to true, "getVisibleState" to MutableLiveData(true)))

        // The recording icon, shown because of the getVisibleState answer, opens the stop
        // question.
        stage.requireView().findViewById<View>(R.id.recordingAnimationView)!!.tap()
        idleMain()
        val question = stage.childFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().single()
        (question.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idleMain()
        awaitCall(meeting, "startScreenShare()")
        // The test sleeps and idles again, so a second, later call would be recorded before the
        // count.
        Thread.sleep(300)
        idleMain()
        // Exactly one call: the answer must reach the meeting only once.
        assertEquals(1, meeting.calls.count { it == "startScreenShare()" })
    }

    @Test
    fun theHostsToolbarPadlockShowsOnlyWhileTheMeetingIsLockedAndUnlocksIt() {
        MeetingClients().use { clients ->
            clients.joinApp("135797531", "7", "Ann", type = "host")
            val (_, stage) = showMeetingStage()
            try {
                val lock = stage.requireView().findViewById<View>(R.id.customToolbar)!!.findViewById<ImageView>(R.id.lock)!!
                fun shown() = lock.visibility == View.VISIBLE
                // An unlocked meeting: the host's padlock goes away.
                waitOnMain { idleFor(3); !shown() }

                // The host locks the meeting from the media options: the padlock shows it closed.
                val lockText = RuntimeEnvironment.getApplication().getString(R.string.button_lock_meeting)
                // The meeting is locked from the more menu. Both the server's locked flag and the
                // padlock must change.
                openMoreMenu(stage).single { it.findViewById<TextView>(R.id.text)!!.text.toString() == lockText }.tap()
                waitOnMeetingMedia { clients.server.meeting("135797531").locked && shown() }
                // The padlock shows the closed-lock drawable.
                assertEquals(R.drawable.ic_lock, shadowOf(lock.drawable).createdFromResId)

                // Its tap unlocks the meeting, and the padlock goes again.
                lock.tap()
                // The tap unlocks the meeting on the server. The padlock hides again after some
                // seconds of idle time.
                waitOnMeetingMedia { !clients.server.meeting("135797531").locked }
                waitOnMain { idleFor(3); !shown() }
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun theMicrophoneButtonUnmutesAndMutesTheAttendee() {
        MeetingClients().use { clients ->
            clients.joinApp("246802468", "7", "Ann")
            val (_, stage) = showMeetingStage()
            try {
                val buttons = stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
                // The button's icon shows the microphone on while it is selected.
                fun micOn(): Boolean {
                    // One second of idle before each read lets pending state updates land.
                    idleFor(1)
                    // The button's text view is selected while the microphone is on.
                    return buttons.getChildAt(0).findViewById<View>(R.id.text)!!.isSelected
                }
                // An attendee joins muted; the microphone button turns the microphone on and off again.
                waitOnMain { !micOn() }
                // Each tap toggles the microphone, and the selected state is awaited after each
                // one.
                buttons.getChildAt(0).tap()
                waitOnMain { micOn() }
                buttons.getChildAt(0).tap()
                waitOnMain { !micOn() }
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun theReactionsButtonIsEnabledWhileTheMeetingAllowsReactions() {
        MeetingClients().use { clients ->
            clients.joinApp("357913", "7", "Ann")
            val (_, stage) = showMeetingStage()
            try {
                val buttons = stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
                fun enabled(): Boolean {
                    idleFor(1)
                    return buttons.getChildAt(3).findViewById<View>(R.id.text)!!.isEnabled
                }
                // The meeting allows reactions (its initial payload); the own hand is down.
                waitOnMain { enabled() }
                // The host turns the meeting's reactions off.
                clients.server.send(clients.server.meeting("357913").attendees[7L]!!.client, "meetingReactionsOn-updated", JsonPrimitive(false))
                waitOnMain { !enabled() }
            } finally {
                leaveApp()
            }
        }
    }

    /**
     * Record and Lock in the "more" menu are the host's: an attendee's menu lacks them. In a meeting
     * that does not record, the host's menu offers "Start recording", whose dialog starts one (the
     * toolbar shows its recording icon, the menu "Stop recording"); the icon's Stop ends it.
     */
    @Test
    fun theHostStartsARecordingFromTheMoreMenuAndStopsItFromTheToolbar() {
        val app = RuntimeEnvironment.getApplication()
        val start = app.getString(R.string.button_start_recording)
        val stop = app.getString(R.string.button_stop_recording)
        val lock = app.getString(R.string.button_lock_meeting)
        MeetingClients().use { clients ->
            for ((code, type) in listOf("975311" to "attendee", "975312" to "host")) {
                // The received list is cleared, so the recording-status query is looked for among
                // this round's messages only.
                clients.server.received.clear()
                clients.joinApp(code, "7", "Ann", type = type)
                // Once its audio bridge is up, the app asks the meeting's recording state (it allows recording).
                waitOnMeetingMedia { "client-event:query-recording-status:7" in clients.server.received }
                val (_, stage) = showMeetingStage()
                try {
                    // The more menu's rows as the popup shows them, by their text.
                    fun more(): Map<String, View> {
                        stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(4).tap()
                        idleMain()
                        val rows = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
                        return (0 until rows.childCount).map(rows::getChildAt).associateBy { it.findViewById<TextView>(R.id.text)!!.text.toString() }
                    }
                    if (type == "attendee") {
                        // Awaited with idle time, because the menu may change as the meeting state
                        // arrives. continue goes on to the host round, and finally still leaves
                        // the meeting.
                        waitOnMain { idleFor(1); more().keys.none { it in setOf(start, stop, lock) } }
                        continue
                    }
                    val meeting = clients.server.meeting(code)
                    val icon = stage.requireView().findViewById<View>(R.id.customToolbar)!!.findViewById<View>(R.id.recordingAnimationView)!!
                    // Before the start, the menu offers start and the recording icon is not shown.
                    waitOnMain { idleFor(1); start in more() && !icon.isShown }
                    more().getValue(start).tap()
                    idleMain()
                    // The start dialog is one of the stage's child fragments, and its button
                    // starts the recording.
                    stage.childFragmentManager.fragments.filterIsInstance<StartRecordingDialog>().single()
                        .requireDialog().findViewById<View>(R.id.startRecordingButton)!!.tap()
                    // The server's recording flag, the toolbar icon and the menu's stop row must
                    // all change.
                    waitOnMeetingMedia { meeting.recording && icon.isShown && stop in more() }

                    icon.tap()
                    idleMain()
                    // The icon's stop question. Its positive button stops the recording, and the
                    // three checks turn back.
                    val question = stage.childFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().single()
                    (question.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
                    waitOnMeetingMedia { !meeting.recording && !icon.isShown && start in more() }
                } finally {
                    leaveApp()
                }
            }
        }
    }

    @Test
    fun theCameraButtonPublishesTheCameraAndTurnsItOff() {
        // The camera permission is granted and a camera added before the join, so publishing can
        // open it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        addCamera()
        MeetingClients().use { clients ->
            clients.joinApp("112244", "7", "Ann")
            // A camera turned on before the audio bridge is up is switched off when it comes up; the
            // meeting asks for its security settings then.
            waitOnMeetingMedia { "client-event:retrieve-meeting-security-settings:7" in clients.server.received }
            try {
                // The id of this meeting's video room on the server.
                val room = clients.server.videoRoomId("112244")
                // Sending means a publisher in that room, displayed under attendee 7's name, with
                // video on and an SDP set.
                fun sending() = clients.server.rooms[room]?.publishers?.values?.any { it.display == "Ann" && it.video && it.sdp != null } == true
                val buttons = showMeetingStage().stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
                // The camera is off at the start; a tap publishes it, a second tap turns it off.
                fun cameraOn() = buttons.getChildAt(1).findViewById<View>(R.id.text)!!.isSelected
                idleMain()
                // The camera is off at the start, shown by its button not being selected.
                assertFalse(cameraOn())

                // A tap publishes the camera. Both the server's publisher and the button's
                // selected state are awaited.
                buttons.getChildAt(1).tap()
                waitOnMeetingMedia { sending() && cameraOn() }
                buttons.getChildAt(1).tap()
                // A second tap stops publishing and clears the selection.
                waitOnMeetingMedia { !sending() && !cameraOn() }
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun inDrivingModeAPressHeldOnTheMicrophoneTalksUntilReleased() {
        // Muted at the start, so the driving button shows the muted state.
        val micMuted = MutableLiveData(true)
        val (stage, meeting) = startStage(VideoMode.DRIVING, mapOf("getScreenShareState" to micMuted))
        val driving = stage.childFragmentManager.fragments.filterIsInstance<DrivingFragment>().single()
        val button = driving.requireView().findViewById<DrivingButton>(R.id.toggleMicButton)!!
        // Finds the inner view that carries the same id as the button, searching depth first
        // through the button's children. The outer button is never matched because the search
        // starts at its children.
        fun inner(v: View): View? = (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt).firstNotNullOfOrNull { if (it.id == R.id.toggleMicButton) it else inner(it) } }
        val mic = inner(button)!!
        // Muted, the microphone held down talks (unmutes); lifting the finger mutes it again, once.
        assertEquals(true, button.drivingMode)
        // The microphone is pressed at time 0.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idleFor(1)
        // Within one second of idle time the press unmutes, recorded as setChatOpen(false).
        assertTrue(meeting.calls.toString(), "setChatOpen(false)" in meeting.calls)
        // The test feeds back the unmuted state itself.
        micMuted.value = false
        idleMain()
        // Released at 1000 ms, the same pointer going up.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idleMain()
        // Exactly the unmute followed by one mute: the release mutes once and no further call
        // comes.
        assertEquals(meeting.calls.toString(), listOf("setChatOpen(false)", "setChatOpen(true)"), meeting.calls.filter { it.startsWith("setChatOpen") })
    }

    /**
     * Moves the main looper's clock forward by whole seconds and runs the tasks that fall due.
     */
    private fun idleFor(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))

    /**
     * Retries the check with until and fails with the recorded calls if the call never appears.
     */
    private fun awaitCall(meeting: MeetingInterfaces, call: String) = assertTrue(meeting.calls.toString(), until { call in meeting.calls })

    /**
     * Shows the stage in the given mode over meeting interfaces answered from the map. The stage
     * and the interfaces are returned together so that tests can check the recorded calls.
     */
    private fun startStage(mode: VideoMode, values: Map<String, Any?> = emptyMap(), multiWindow: Boolean = false): Pair<PagerMeetingFragment, MeetingInterfaces> {
        // Page 0 holds attendee 7's video.
        val page0 = MutableLiveData<Collection<VideoData>>(listOf(video(7, "Ann")))
        // Two attendees, and only the first one is talking.
        val talking = MutableLiveData<Collection<Attendee>>(listOf(attendee("Ann Lee", talking = true), attendee("Bo Berg", talking = false)))
        // Map addition keeps the right-hand entry on equal keys, so a test's values replace these
        // defaults; for example, a test can pass getDeviceEvent with a LiveData of its own.
        val meeting = MeetingInterfaces(mapOf(
            "getParticipantsByPage" to page0, "getDeviceEvent" to MutableLiveData(mode), "getNotifications" to talking
        ) + values)
        // The lambda runs on the activity before the stage is shown, so the callbacks registered
        // here see the stage and all its children being created.
        return showMeetingStage { activity ->
            shadowOf(activity).setInMultiWindowMode(multiWindow)
            // What the meeting host screen does before its pages start: the meeting component's view
            // model factory is there (the view models below are put in their screens' stores first).
            MeetingDependencyHolder.init(activity)
            // A single store and a single meeting view model from the interfaces are shared by
            // every view model below, so all screens see the same state.
            val store = meeting.create<MeetingStateStore>()
            val meetingViewModel = meeting.create<MeetingViewModel>()
            // The true argument registers the callbacks recursively, so the stage's child
            // fragments get their view models too.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                // onFragmentPreCreated runs before the fragment's onCreate, so each view model is
                // already in the store when the fragment first asks for it.
                override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                    // Only the stage's store receives the media-options, screen-share, toolbar and
                    // annotation view models; the when below adds the stage's pager view model to
                    // the same store.
                    if (f is PagerMeetingFragment) {
                        // The media buttons keep theirs in the pager's store.
                        put(f, MediaOptionsViewModel(meetingViewModel, store, OptionProvider(activity), AudioSettingsFormatter(activity)))
                        put(f, ScreenShareOutViewModel(meetingViewModel, store, AudioSettingsFormatter(activity)))
                        // So do the toolbar and its annotation tools.
                        put(f, ToolbarViewModel(store, meetingViewModel, AudioSettingsFormatter(activity)))
                        put(f, AnnotationViewModel(meetingViewModel, store))
                    }
                    // Fragments not listed here return early and build their own view models.
                    val viewModel: ViewModel = when (f) {
                        is PagerMeetingFragment -> PagerMeetingViewModel(meetingViewModel, store, AudioSettingsFormatter(activity), meeting.create())
                        is VideoFragment -> VideoViewModel(store, meetingViewModel, ConferenceDataMapper(activity), EglBase.create())
                        is AttendeeFragment -> AttendeeViewModel(meeting.create<MeetingController>(), store, meetingViewModel, AudioSettingsFormatter(activity))
                        is MeetingNotesFragment -> MeetingNotesViewModel(store, meetingViewModel)
                        is DrivingFragment -> DrivingViewModel(meetingViewModel, store)
                        is ScreenShareInFragment -> ScreenShareInViewModel(store, ConferenceDataMapper(activity), EglBase.create())
                        is MeetingSettingsFragment -> MeetingSettingsViewModel(AudioSettingsFormatter(activity), meetingViewModel, store)
                        is TalkingIndicatorFragment -> TalkingIndicatorViewModel(store)
                        is FloatingVideoFragment -> FloatingVideoViewModel(store, meetingViewModel, ConferenceDataMapper(activity), EglBase.create())
                        is DisableHostFlowDialog -> DisableEndToEndHostViewModel(store, meetingViewModel)
                        else -> return
                    }
                    // A store holds one instance per key, so if a view model of this class is
                    // already stored, get returns the stored one and this instance is dropped.
                    put(f, viewModel)
                }
            }, true)
        }.stage to meeting
    }

    /**
     * A factory that always returns the given instance. get with the instance's class stores it
     * under the default key for that class, the key the fragment's own lookup uses.
     */
    private fun put(owner: Fragment, viewModel: ViewModel) {
        ViewModelProvider(owner, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModel as T
        }).get(viewModel.javaClass)
    }

    /**
     * An attendee whose id and name are both the given name. It is never the own attendee, and
     * talking is set as given.
     */
    private fun attendee(name: String, talking: Boolean) = Attendee(
        name, null, null, name, null, AttendeeType.ATTENDEE, false, true, false, talking, true, false,
        false, false, false, false, true, true, true, null
    )

    /**
     * A connected, enabled remote video whose feed id is the attendee id plus 100, so id 42 gives
     * feed 142.
     */
    private fun video(id: Long, name: String) = VideoData(
        attendeeId = id, attendeeName = name, avatarUrl = "", videoFeedId = id + 100, isOutgoing = false,
        videoSink = null, isConnected = true, isFeedSwitching = false, isEnabled = true,
        state = RtcPeerState.CONNECTED, frameSize = null, isFrontFacing = null
    )

    @Test
    fun raisedHandsFlyOverTheStageWithTheirOwnersNameButNotInDrivingMode() {
        // The arguments are, in order: the id first, the name fourth and the own flag seventh.
        fun attendee(id: String, name: String, own: Boolean) = Attendee(id, null, null, name, null, AttendeeType.ATTENDEE, own, true, false, false, true, false, false, false, false, false, true, true, true, null)
        val ann = attendee("7", "Ann Lee", own = true)
        val hands = MutableLiveData<List<Long>>(emptyList())
        val mode = MutableLiveData(VideoMode.GRID)
        // The same mode LiveData answers getDeviceEvent and replaces startStage's default, so the
        // test can change the mode later.
        val (stage, _) = startStage(VideoMode.GRID, mapOf("getIdList" to hands, "getDeviceEvent" to mode, "getMeetingInfo" to MutableLiveData(ann),
            "getNotifications" to MutableLiveData(listOf(ann, attendee("8", "Bo Berg", own = false), attendee("9", "Cy Dunn", own = false)))))
        val overlay = stage.requireView().findViewById<RaiseHandOverlay>(R.id.raiseHandContent)!!
        // The labels of the overlay's current children, in order.
        fun shown() = (0 until overlay.childCount).map { overlay.getChildAt(it).findViewById<TextView>(R.id.raiseHandText)!!.text.toString() }

        // The meeting's raised hands name another attendee.
        hands.value = listOf(8L)
        // Id 8 is raised, so its name flies over the stage.
        assertTrue(shown().toString(), "Bo Berg" in shown())
        // The own hand, raised from the reactions popup, flies from its button.
        stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(3).tap()
        idleMain()
        // Raising the own hand adds the own name without any change to the ids list.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.raiseHandButton)!!.tap()
        assertTrue(shown().toString(), "Ann Lee" in shown())
        // In driving mode a newly raised hand does not fly.
        mode.value = VideoMode.DRIVING
        idleMain()
        // Ids 7 and 9 are added in driving mode, and 9's name must not show.
        hands.value = listOf(8L, 7L, 9L)
        assertTrue(shown().toString(), "Cy Dunn" !in shown())
    }

    @Test
    fun theAttendeePanelsMuteAllAsksFirstAndItsConfirmationMutesEveryone() {
        // The panel offers mute-all in multi-window only.
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf("getHandRaisedState" to MutableLiveData(true)), multiWindow = true)
        val panel = stage.openPanel<AttendeeFragment>(R.id.attendees)

        // Mute-all asks first, so no requestUnmute call yet.
        panel.requireView().findViewById<View>(R.id.muteAll)!!.tap()
        idleMain()
        assertTrue(meeting.calls.none { it.startsWith("requestUnmute") })
        val question = stage.parentFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().single()
        (question.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idleMain()
        // The positive answer is recorded as requestUnmute().
        awaitCall(meeting, "requestUnmute()")
    }

    /** A raised hand in the attendee panel's sheet: the host lowers another's (host-lower-hand with its id), the owner lowers its own. */
    @Test
    fun theHostLowersARaisedHandFromTheAttendeePanelsSheet() {
        fun attendee(id: String, name: String, own: Boolean) = Attendee(id, null, null, name, null, AttendeeType.ATTENDEE, own, true, false, false, true, false, false, false, false, false, true, true, true, null)
        // A host with attendees 7 and 8 in the id list; 7 is the own attendee.
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf("isHost" to true, "getEnabledState" to MutableLiveData(true), "getIdList" to MutableLiveData(listOf(7L, 8L)),
            "getNotifications" to MutableLiveData(listOf(attendee("7", "Ann Lee", own = true), attendee("8", "Bo Berg", own = false)))))
        val list = stage.openPanel<AttendeeFragment>(R.id.attendees).requireView().findViewById<RecyclerView>(R.id.attendeeList)!!
        // Taps the row whose name starts with the given name and opens its sheet. The helper then
        // checks that the hand item is visible and offers lowering, and taps it.
        fun lowerHandOf(name: String) {
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.attendeeName)?.text?.startsWith(name) == true }.tap()
            idleMain()
            val hand = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hand_item)!!
            assertTrue(name, hand.visibility == View.VISIBLE && hand.text == stage.getString(R.string.button_lower_hand))
            hand.tap()
            idleMain()
        }

        lowerHandOf("Bo Berg")
        // Another attendee's hand is recorded as setRoomId(8), carrying that attendee's id.
        awaitCall(meeting, "setRoomId(8)")
        lowerHandOf("Ann Lee")
        // The own hand is recorded as clearEvents(). Neither tap leads to a mute call.
        awaitCall(meeting, "clearEvents()")
        assertTrue(meeting.calls.toString(), meeting.calls.none { it.startsWith("requestUnmute") })
    }

    @Test
    fun theHostsToolbarEncryptionIconOpensTheHostsEncryptionDialog() {
        val (stage, _) = startStage(VideoMode.GRID, mapOf("isHost" to true, "isEndToEndEncryptionEnabled" to MutableLiveData(true)))

        stage.requireView().findViewById<View>(R.id.customToolbar)!!.findViewById<View>(R.id.e2eeIcon)!!.tap()
        idleMain()
        // A host with encryption on: the icon opens the host's dialog fragment.
        assertTrue(stage.childFragmentManager.fragments.any { it is DisableHostFlowDialog })
    }

    /**
     * The node's warning that the meeting ends soon: left alone when the other attendee leaves, the
     * stage warns; another's join takes the warning back; the host gone inactive warns again.
     */
    @Test
    fun theStageWarnsThatTheMeetingEndsSoonWhileTheAttendeeIsAloneOrTheHostInactive() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.joinApp("864202468", "7", "Ann")
            val bob = RunningMeeting(clients, app, "864202468", 8)
            val (_, stage) = showMeetingStage()
            try {
                // The warning is found by its constant tag in the stage's parent fragment manager,
                // and is null while none is shown.
                fun warning() = stage.parentFragmentManager.findFragmentByTag(DialogConstantsKt.DIALOG_MEETING_ENDING) as AlertDialogFragment?
                fun message() = (warning()?.dialog as AlertDialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
                // The second attendee leaves, so the app's attendee is alone and the alone message
                // shows.
                bob.session.quitMeeting(false)
                waitOnMeetingMedia { message() == app.getString(R.string.dialog_meeting_ending_message_alone) }
                // A third attendee joins, and the warning is taken down.
                RunningMeeting(clients, app, "864202468", 9)
                waitOnMain { warning() == null }
                // host-inactive, with a null body, sent to attendee 7 brings the warning back with
                // the host message.
                clients.server.send(clients.server.meeting("864202468").attendees[7L]!!.client, "host-inactive", JsonNull)
                waitOnMain { message() == app.getString(R.string.dialog_meeting_ending_message_host_invalid) }
            } finally {
                leaveApp()
            }
        }
    }

    /** The empty grid's invite button and the media options' invite share the meeting's link. */
    @Test
    fun theInviteButtonsShareTheMeetingsLink() {
        // The join info's link field is the text both buttons must share.
        val info = MeetingJoinInfo(MeetingStatus.INITIAL, null, "https://example.org/123456789", "123456789", null, "Weekly",
            "800 555 0100", null, null, null, true, false, true, false)
        // An empty first page of a meeting whose info is known shows the invite button.
        val (stage, _) = startStage(VideoMode.GRID, mapOf("getParticipantsEvent" to MutableLiveData(info), "getConferenceEvents" to MutableLiveData(info),
            "getParticipantsByPage" to MutableLiveData<Collection<VideoData>>(emptyList())))
        // The share starts a chooser. The text is read from the chooser's wrapped EXTRA_INTENT,
        // and nextStartedActivity consumes the start, so each check sees a new one.
        fun shared() = shadowOf(stage.requireActivity()).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)

        // An empty first page shows the invite button on the single video page.
        stage.childFragmentManager.fragments.filterIsInstance<VideoFragment>().single().requireView().findViewById<View>(R.id.inviteAttendeesBtn)!!.tap()
        idleMain()
        assertEquals("https://example.org/123456789", shared())
        val invite = RuntimeEnvironment.getApplication().getString(R.string.meeting_invite_atetndees)
        // The more menu's invite row shares the same link.
        openMoreMenu(stage).single { it.findViewById<TextView>(R.id.text)!!.text.toString() == invite }.tap()
        idleMain()
        assertEquals("https://example.org/123456789", shared())
    }

    /** A tap on a join request's notice opens the attendee panel with the requests; on a chat notice, the chat. */
    @Test
    fun aTapOnAJoinRequestsNoticeOpensTheAttendeesAndOnAChatNoticeTheChat() {
        val notices = MutableLiveData<List<Event<MeetingNotification>>>()
        val (stage, _) = startStage(VideoMode.GRID, mapOf("getMessages" to notices))
        val container = stage.requireView().findViewById<View>(R.id.notificationsContainer)!!

        // A join-request notice for attendee 9, built by the notification factory.
        notices.value = listOf(Event(MeetingNotificationFactory().createJoinRequestNotification(listOf(AttendeeJoinRequest("9", "u9@example.org", PlainText("Cy"), null, true)))))
        idleMain()
        // Tapping it opens the attendees panel and the backdrop.
        container.findViewById<View>(R.id.notification_content)!!.tap()
        idleMain()
        assertEquals(R.id.attendeeFragment, stage.panels.navController.currentDestination?.id)
        assertEquals(true, ViewModelProvider(stage).get(PagerMeetingViewModel::class.java).backdropOpened.value)
        notices.value = listOf(Event(MeetingNotification(MeetingNotification.NotificationType.CHAT_MESSAGE,
            ChatNotificationData(8L, null, "Bo", "hi", 0L, false), arrayOf(R.id.notification_content))))
        // Six seconds of idle time pass before the chat notice's view is looked up and tapped.
        idleFor(6)
        container.findViewById<View>(R.id.notification_content)!!.tap()
        idleMain()
        // A chat notice opens the chat panel.
        assertEquals(R.id.meetingChatFragment, stage.panels.navController.currentDestination?.id)
    }

    @Test
    fun aTapOnAPrivateChatMessagesNoticeAddressesTheChatToItsSender() {
        val notices = MutableLiveData<List<Event<MeetingNotification>>>()
        val (stage, meeting) = startStage(VideoMode.GRID, mapOf("getMessages" to notices))
        // The chat data's last flag is true here, unlike the previous test, which makes the
        // message private.
        notices.value = listOf(Event(MeetingNotification(MeetingNotification.NotificationType.CHAT_MESSAGE,
            ChatNotificationData(8L, null, "Bo", "hi", 0L, true), arrayOf(R.id.notification_content))))
        idleMain()
        stage.requireView().findViewById<View>(R.id.notificationsContainer)!!.findViewById<View>(R.id.notification_content)!!.tap()
        idleMain()
        assertEquals(R.id.meetingChatFragment, stage.panels.navController.currentDestination?.id)
        // The chat's recipient is recorded with sender id 8 and the sender's name.
        assertTrue(meeting.calls.toString(), "setSelectedRecipient(ChatRecipient(id=8, name=Bo))" in meeting.calls)
    }
}
