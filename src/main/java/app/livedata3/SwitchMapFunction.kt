/*
 * Adapts a Kotlin lambda that maps each input to a LiveData into a Function.
 */
package app.livedata3

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

class SwitchMapFunction(val function: (Any?) -> LiveData<Any>) : Function<Any, LiveData<Any>> {
    override fun apply(input: Any?): LiveData<Any> {
        return function.invoke(input)
    }

}
