package collab

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import app.meeting.di.MeetingDependencyHolder
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The conference service the app binds, as Android creates it, on a new meeting component
 * (Robolectric hands bindService its binder): the service and its binder, the app's connection to it.
 */
fun bindConferenceService(): Pair<ConferenceConnectionService, IBinderConferenceConnection> {
    val app = RuntimeEnvironment.getApplication()
    MeetingDependencyHolder.init(app)
    val service = Robolectric.buildService(ConferenceConnectionService::class.java).create().get()
    val binder = service.onBind(Intent(app, ConferenceConnectionService::class.java))
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ConferenceConnectionService::class.java), binder)
    return service to binder as IBinderConferenceConnection
}

/** MainActivity started by [intent] (as the launcher starts it by default), past the user agreement a first start asks for. */
fun startMain(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val main = controller.get()
    idleMain()
    shadowOf(main).nextStartedActivityForResult?.let { shadowOf(main).receiveResult(it.intent, Activity.RESULT_OK, null) }
    idleMain()
    return controller
}
