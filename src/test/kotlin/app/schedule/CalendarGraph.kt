/*
 * Helpers for the home calendar tests. One builds a Dagger CalendarComponent on a signed-in
 * account's refresh-token repository, with Robolectric's clock moved to the machine's time first.
 * Another launches MainActivity after dropping any cached calendar component, and the last walks
 * the fragment tree recursively.
 */
package app.schedule

import collab.dropCalendarComponent
import collab.startMain
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import net.evvotec.anymeeting.ui.MainActivity
import org.robolectric.Robolectric
import android.os.SystemClock
import app.di2.CalendarDependenciesModule
import auth.SignInGraph
import calendar.dependencies.CalendarComponent
import calendar.dependencies.DaggerCalendarComponent
import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.common.data.model.Configuration
import okhttp3.OkHttpClient
import providers.ContextModule

/**
 * The calendar component as CalendarComponentHolder builds it, on the dependencies the application
 * graph hands it (the HTTP client builder and the signed-in account's token provider).
 */
fun calendarComponent(context: Context, signIn: SignInGraph): CalendarComponent {
    // Robolectric's wall clock starts at a fixed date; the framework's date checks (DateUtils.isToday)
    // read it, the stand-in and the app's own code read this machine's.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    // Built on Configuration.PUB with a fresh OkHttpClient.Builder and the refresh-token
    // repository of signIn.
    return DaggerCalendarComponent.builder()
        .contextModule(ContextModule(context))
        .calendarDependenciesModule(
            CalendarDependenciesModule(CalendarDependencies(Configuration.PUB, OkHttpClient.Builder(), signIn.refreshTokenRepository))
        )
        .build()
}

/** MainActivity launched as the launcher does, past the user agreement a first start asks for. */
fun launchMain(): MainActivity {
    // Dropped first, so the activity does not reuse a calendar component left from an earlier
    // test.
    dropCalendarComponent()
    return startMain().get()
}

/** The fragments under [manager], nested ones included. */
fun fragmentsOf(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragmentsOf(it.childFragmentManager) }
