/*
 * Adapts a Kotlin lambda to Function, wrapping each result in an Event.
 */
package app.livedata3

import androidx.arch.core.util.Function

class MapEventFunction(val mapFunction: (Any?) -> Any?) : Function<Any, Any> {
    override fun apply(input: Any?): Any {
        return Event(mapFunction.invoke(input))
    }

}
