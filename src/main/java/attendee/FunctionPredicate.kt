/*
 * Adapts a Kotlin function to a Java Predicate by casting its result to Boolean.
 */
package attendee

import java.util.function.Predicate

class FunctionPredicate(val function: Function1<Any?, Any?>): Predicate<Any?> {

    override fun test(t: Any?): Boolean {
        return function.invoke(t) as Boolean
    }

}
