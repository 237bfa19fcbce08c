/*
 * Robolectric calls this shadow's onCreate instead of the one in Hilt_MeetingApp, and only does so
 * when that class lies in an instrumented package. The shadow installs Firebase's init provider
 * and then runs the real onCreate through AppReflector.
 */
package start

import com.google.firebase.provider.FirebaseInitProvider
import net.evvotec.anymeeting.Hilt_MeetingApp
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The host's part of the start: Android creates the content providers of the manifest before
 * Application.onCreate (Firebase initialises itself in FirebaseInitProvider); Robolectric does not
 * (robolectric#8461), so this does it at that point and then runs the application's own onCreate.
 * Use with @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class],
 * instrumentedPackages = ["net.evvotec.anymeeting"]).
 */
@Implements(value = Hilt_MeetingApp::class, isInAndroidSdk = false)
class ShadowMeetingAppStart : ShadowApplication() {
    /**
     * Robolectric sets this to the application instance being shadowed before onCreate is called.
     */
    @RealObject
    lateinit var app: Hilt_MeetingApp

    @Implementation
    protected fun onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "net.serverdata.newmeeting.firebaseinitprovider")
        reflector(AppReflector::class.java, app).onCreate()
    }

    @ForType(Hilt_MeetingApp::class)
    interface AppReflector {
        @Direct
        fun onCreate()
    }
}
