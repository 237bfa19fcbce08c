/*
 * Adapts a Kotlin lambda to Function by invoking it unchanged.
 */
package app.livedata3

import androidx.arch.core.util.Function

class InvokeFunction(val function: (Any?) -> Any?) : Function<Any, Any> {
    override fun apply(input: Any?): Any? {
        return function.invoke(input)
    }

}
