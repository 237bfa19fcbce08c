/*
 * Attaches one throwable to another as suppressed, using reflection. Throwable.addSuppressed is
 * looked up once and called only when it was found. newStrategy returns a
 * ReflectionSuppressStrategy.
 */
package app.throwables

import strategy.ReflectionSuppressStrategy
import strategy.SuppressStrategy
import java.lang.reflect.Method

open class ThrowableSuppressor {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the call does nothing.
        AddSuppressedMethod.addSuppressedMethod ?.invoke(cause, exception)
    }
    open fun newStrategy(): SuppressStrategy {
        return ReflectionSuppressStrategy()
    }

    /**
     * The lookup runs once, on first access to this object, and its result is shared by all
     * instances.
     */
    private object AddSuppressedMethod {
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            var addedMethod =
                methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Throwable::class.java }

            this.addSuppressedMethod = addedMethod
            // The getSuppressed lookup result is not kept
            var andSuppressedMethod: Method? = null
            for (e in methods.indices) {
                if (methods[e].name == "getSuppressed") {
                    andSuppressedMethod = methods[e]
                    break
                }
            }
        }
    }
}
