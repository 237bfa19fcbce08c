/*
 * Keeps the host activity's screen on while a fragment is started and, while handset audio is on,
 * holds a proximity wake lock so the screen turns off when something covers the sensor. attach
 * registers the observer on the fragment's lifecycle and keeps the activity only weakly, so the
 * window and power manager are looked up again on each use. onStart sets the keep-screen-on flag
 * and replays the stored handset state, and onStop clears the flag and drops the lock. If the
 * activity is missing or not an AppCompatActivity, every step does nothing.
 */
package net.evvotec.anymeeting.meeting.ui.util

import android.content.Context
import android.os.PowerManager
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class ProximitySensorObserver : LifecycleObserver {

    private val logger = LoggerFactory.createLogger(
        "ProximitySensorObserver",
        "UI"
    )

    private var contextRef: WeakReference<AppCompatActivity>? = null
    private var wakeLockProximity: PowerManager.WakeLock? = null

    private var isHandsetOn = false

    companion object {

        /**
         * 12 × 60 × 60 × 1000 = 43,200,000 ms, so an unreleased lock times out on its own after
         * twelve hours.
         */
        const val MAX_TIMEOUT = 12 * 60 * 60 * 1000L
    }

    private val window: Window?
        get() = contextRef?.get()?.window

    private val powerManager: PowerManager?
        get() = contextRef?.get()?.getSystemService(Context.POWER_SERVICE) as? PowerManager

    private fun resetActivityFlag() {

        window?.let {

            logger.d("Cleared FLAG_KEEP_SCREEN_ON")
            it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setActivityFlag() {

        window?.let {

            logger.d("Set FLAG_KEEP_SCREEN_ON")
            it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun startProximitySensor() {

        // Skipping this while a lock exists stops repeated handset reports, and the replay in
        // onStart, from stacking extra locks.
        if (wakeLockProximity == null) {

            try {

                powerManager?.let {

                    wakeLockProximity = it.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        ProximitySensorObserver::class.java.canonicalName
                    )

                    logger.d("Starting proximity wakelock")

                    wakeLockProximity?.acquire(MAX_TIMEOUT)
                }
            } catch (exception: Exception) {

                logger.e("Starting proximity wakelock failed", exception)
            }
        }
    }

    private fun stopProximitySensor() {

        wakeLockProximity?.let {

            // The field is cleared before releasing, so the next start builds a new lock even if
            // this one had already timed out.
            wakeLockProximity = null

            if (it.isHeld) {

                logger.d("Stopping proximity wakelock")

                // This flag keeps the screen off until the sensor no longer detects a nearby
                // object.
                it.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
            }
        }
    }

    fun attach(fragment: Fragment) {

        val activity: AppCompatActivity? = fragment.activity as? AppCompatActivity

        contextRef = activity?.let { WeakReference(it) }
        fragment.lifecycle.addObserver(this)
    }

    fun onAudioModeChanged(isHandsetOn: Boolean) {

        // The mode is stored so onStart can apply it again later.
        this.isHandsetOn = isHandsetOn

        if (isHandsetOn) {

            startProximitySensor()

        } else {

            stopProximitySensor()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {

        setActivityFlag()
        // This restarts the proximity lock when the fragment returns to the foreground while
        // handset audio is still on.
        onAudioModeChanged(isHandsetOn)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {

        resetActivityFlag()
        stopProximitySensor()
    }
}
