/*
 * Hosts the meeting stage fragment outside the app's real navigation, so tests can drive its
 * backdrop panels. showMeetingStage builds a plain AppCompatActivity with the app's theme, lets
 * the test prepare it, then adds PagerMeetingFragment to the content view. panels, panel and
 * openPanel then read the stage's front-layer NavHostFragment to find and open panels.
 */
package collab

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.serverdata.newmeeting.R
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** The meeting stage on a screen of the app's theme: the screen's controller and the stage. */
data class MeetingStage(val controller: ActivityController<AppCompatActivity>, val stage: PagerMeetingFragment)

/**
 * The stage as the meeting screen hosts it: PagerMeetingFragment on a screen with the app's theme.
 * [beforeStage] runs once the screen is up, before the stage is added.
 */
fun showMeetingStage(beforeStage: (AppCompatActivity) -> Unit = {}): MeetingStage {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme is set before setup() runs onCreate, so the views are inflated with the app's
    // theme attributes.
    controller.get().setTheme(R.style.AppTheme)
    controller.setup()
    // The hook sees a resumed activity with no stage on it yet.
    beforeStage(controller.get())
    val stage = PagerMeetingFragment()
    // commitNow attaches the stage at once; whatever the stage and its child fragments post to the
    // main looper is then run by idleMain.
    controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, stage).commitNow()
    idleMain()
    return MeetingStage(controller, stage)
}

/** The stage's backdrop panels (its front layer). */
val PagerMeetingFragment.panels: NavHostFragment
    get() = childFragmentManager.findFragmentById(R.id.front_layer_content) as NavHostFragment

/** The panel the backdrop shows now. */
inline fun <reified T : Fragment> PagerMeetingFragment.panel(): T = panels.childFragmentManager.primaryNavigationFragment as T

/** The stage's [tab] tapped: the backdrop opens on that tab's panel, which is returned. */
inline fun <reified T : Fragment> PagerMeetingFragment.openPanel(tab: Int): T {
    // The tab's view must exist, or the !! fails the test; tap() also checks that a user can see
    // it.
    requireView().findViewById<View>(tab)!!.tap()
    idleMain()
    // panel() casts whatever the navigation shows now to T, so asking for the wrong panel type
    // fails with a ClassCastException.
    return panel()
}

/** The attendee panel's row of the join request from [email], if the list shows it. */
fun RecyclerView.requestRow(email: String): View? = (0 until childCount).map { getChildAt(it) }
    .firstOrNull { it.findViewById<TextView>(R.id.email)?.text?.toString() == email }
