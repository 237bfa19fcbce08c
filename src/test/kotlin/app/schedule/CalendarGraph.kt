package app.schedule

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import app.di2.CalendarDependenciesModule
import auth.SignInGraph
import calendar.dependencies.CalendarComponent
import calendar.dependencies.DaggerCalendarComponent
import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.common.data.model.Configuration
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import providers.ContextModule

/**
 * The calendar component as CalendarComponentHolder builds it, on the dependencies the application
 * graph hands it (the HTTP client builder and the signed-in account's token provider).
 */
fun calendarComponent(context: Context, signIn: SignInGraph): CalendarComponent {
    // Robolectric's wall clock starts at a fixed date; the framework's date checks (DateUtils.isToday)
    // read it, the stand-in and the app's own code read this machine's.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    return DaggerCalendarComponent.builder()
        .contextModule(ContextModule(context))
        .calendarDependenciesModule(
            CalendarDependenciesModule(CalendarDependencies(Configuration.PUB, OkHttpClient.Builder(), signIn.refreshTokenRepository))
        )
        .build()
}

/** Runs the main looper until [done] holds (the REST calls answer on OkHttp's threads). */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}
