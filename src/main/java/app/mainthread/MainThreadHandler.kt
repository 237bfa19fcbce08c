package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

/**
 * `MainThreadHandler` sets up the dispatcher for the main thread.
 */
object MainThreadHandler {

    @Volatile
    private var choreographer: Choreographer? = null
    @Volatile
    private var handler: MainDispatcher? = runCatching {
        HandlerMainDispatcher(createHandler(Looper.getMainLooper()))
    }.getOrNull()

    /**
     * Creates an async [Handler] for [mainLooper], or a plain one when
     * the async constructor can't be found.
     */
    @JvmStatic
    fun createHandler(mainLooper: Looper): Handler {
        // From API 28 Handler.createAsync exists; it is reached by reflection and still throws if
        // the method is missing.
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, mainLooper) as Handler
        } else {
            val constructor: Constructor<Handler>
            try {
                // Below API 28 the async constructor is hidden; if lookup fails, a plain
                // synchronous handler is returned instead.
                constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (ex: NoSuchMethodException) {
                return Handler(mainLooper)
            }

            // The third argument true marks messages asynchronous, so they are not held back by
            // sync barriers.
            return constructor.newInstance(mainLooper, null, true)
        }
    }
}
