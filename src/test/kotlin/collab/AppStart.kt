package collab

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.Manifest
import app.meeting.di.MeetingDependencyHolder
import auth.SignInGraph
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.ui.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.RestServer

/**
 * The conference service the app binds, as Android creates it, on a new meeting component
 * (the app's bind intent resolved through the manifest; Robolectric hands bindService that service's
 * binder): the service and its binder, the app's connection to it.
 */
fun bindConferenceService(): Pair<ConferenceConnectionService, IBinderConferenceConnection> {
    val app = RuntimeEnvironment.getApplication()
    // The meeting dependencies are initialised before the service is created.
    MeetingDependencyHolder.init(app)
    val intent = Intent(app, ConferenceConnectionService::class.java)
    // Resolving through the package manager fails here if the manifest declares no matching
    // service.
    val declared = checkNotNull(app.packageManager.resolveService(intent, 0)) { "the manifest declares no service the app binds" }.serviceInfo
    val service = Robolectric.buildService(ConferenceConnectionService::class.java).create().get()
    val binder = service.onBind(intent)
    // From now on, bindService for the declared component hands back this exact binder.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(declared.packageName, declared.name), binder)
    // as binds tighter than to, so it is the binder that is cast, and the cast fails if onBind
    // returned another type.
    return service to binder as IBinderConferenceConnection
}

/**
 * [email], a user of [rest], signed in on the web, then the app in a new process with the microphone
 * allowed, its conference service bound, its meetings on [clients]' server: the sign-in and the bound service.
 */
fun signedInApp(rest: RestServer, clients: MeetingClients, email: String): Pair<SignInGraph, Pair<ConferenceConnectionService, IBinderConferenceConnection>> {
    val app = RuntimeEnvironment.getApplication()
    // Makes the platform accept the meeting server's connection.
    clients.server.trustedByThePlatform()
    rest.meetingServerUri = clients.server.nodeUrl
    // webSignIn's !! throws if the login result is null.
    val graph = SignInGraph(app).apply { webSignIn(email)!! }
    // A new process follows the sign-in; what the sign-in stored must carry over into it before
    // the service is bound.
    newProcess()
    val bound = bindConferenceService()
    // The microphone and Bluetooth permissions are granted only after the service is bound.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
    return graph to bound
}

/** [link] opened from a browser, a mail or a calendar: its VIEW intent, which the manifest's filters hand MainActivity alone. */
fun openedLink(link: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).also {
    // Asks which activities take the link as a browsable default handler, the way a browser or
    // mail client resolves it.
    val handlers = RuntimeEnvironment.getApplication().packageManager
        .queryIntentActivities(Intent(it).addCategory(Intent.CATEGORY_BROWSABLE), PackageManager.MATCH_DEFAULT_ONLY)
    // The link must resolve to MainActivity and to no other activity.
    assertEquals(listOf(MainActivity::class.java.name), handlers.map { h -> h.activityInfo.name })
}

/** MainActivity started by [intent] (as the launcher starts it by default, or a link's), past the user agreement a first start asks for. */
fun startMain(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> {
    // setup() takes MainActivity through create, start and resume with the given intent.
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val main = controller.get()
    idleMain()
    // If the first start opened an activity for a result, it is answered with RESULT_OK and no
    // data, which gets past the agreement.
    shadowOf(main).nextStartedActivityForResult?.let { shadowOf(main).receiveResult(it.intent, Activity.RESULT_OK, null) }
    // Runs the main-thread work that answer triggered before the controller is handed back.
    idleMain()
    return controller
}
