/*
 * Logs every Activity lifecycle transition at debug level, named by the owner's class, once it is
 * added as an observer. Each override calls the default first and then logs one line.
 */
package net.evvotec.anymeeting.ui.util.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import net.evvotec.logger.LoggerFactory

class ActivityLifecycleObserver : DefaultLifecycleObserver {

    private val logger = LoggerFactory.createLogger("ActivityLifecycleObserver", "UI")

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The separator and the owner's toString mark where a new instance begins, so repeated
        // creations of the same class can be told apart in the log.
        logger.d("=======\n${owner::class.java.simpleName}::onCreate $owner")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        logger.d("${owner::class.java.simpleName}::onDestroy")
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        logger.d("${owner::class.java.simpleName}::onPause")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        logger.d("${owner::class.java.simpleName}::onResume")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        logger.d("${owner::class.java.simpleName}::onStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        logger.d("${owner::class.java.simpleName}::onStop")
    }
}
