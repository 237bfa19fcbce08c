/*
 * Sets up the Hilt application object: Hilt fills the three feature dependency holders, and
 * getDependencies hands them to callers as a map keyed by holder class. onCreate starts remote
 * config, sets the logger's file flag and wires analytics to a Firebase tracker before
 * AnalyticsUtils is initialised. logDeviceInfo starts file logging and writes device and build
 * details.
 */
package net.evvotec.anymeeting

import app.analytics.AnalyticsUtils
import app.analytics.FirebaseAnalyticsTracker
import android.os.Build
import app.api.RemoteConfigManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.common.di.Dependencies
import net.evvotec.anymeeting.common.di.HasDependencies
import net.evvotec.anymeeting.join.api.JoinDependencies
import net.evvotec.anymeeting.meeting.api.MeetingDependencies
import net.evvotec.logger.Analytics
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

@HiltAndroidApp
class MeetingApp : Hilt_MeetingApp(), HasDependencies {

    @Inject
    lateinit var joinDependencies: JoinDependencies

    @Inject
    lateinit var calendarDependencies: CalendarDependencies

    @Inject
    lateinit var meetingDependencies: MeetingDependencies

    private val logger: AppLogger = LoggerFactory.createLogger("MeetingApp")

    fun logDeviceInfo() {
        LoggerFactory.startWritingLogsToFile(this)
        logger.d(
            "Started logs. android api ${Build.VERSION.SDK_INT}, device:[${Build.MANUFACTURER}, ${Build.MODEL}, ${Build.DEVICE}]"
        )
        logger.d(
            "App: debug=false, FLAVOR=graylabelPub, ver=1254000/1.254.0"
        )
    }

    /**
     * Callers look up a holder by its class. The lateinit fields are read here, so calling this
     * before Hilt injects them throws UninitializedPropertyAccessException.
     */
    override fun getDependencies(): Map<Class<out Dependencies>, Dependencies?> =
        mapOf(
            JoinDependencies::class.java to joinDependencies,
            CalendarDependencies::class.java to calendarDependencies,
            MeetingDependencies::class.java to meetingDependencies
        )

    override fun onCreate() {
        // Hilt injects the @Inject fields during this call, so everything after it can rely on the
        // dependency holders.
        super.onCreate()

        RemoteConfigManager.initialize()

        LoggerFactory.printToFile = true
        // Analytics.initWith runs before AnalyticsUtils.init in this method.
        Analytics.initWith(this, FirebaseAnalyticsTracker(this))
        AnalyticsUtils.init(this)
    }
}
