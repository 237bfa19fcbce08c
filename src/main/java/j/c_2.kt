/*
 * Provides a base decoder in which the typed reads s, B, i, C, E and k cast the result of M(). M()
 * throws i_2 by default, so a subclass must override either M() or those reads, and it must always
 * implement y, A, w and g. Element-indexed reads ignore the descriptor and index and call the
 * matching plain read. d and p return this same object, so one instance handles nested and inline
 * values. The class also declares abstract members for transitions, listeners, executors and
 * typefaces.
 */
package j

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.w_2
import json.a_2
import json.i_2
import p6.f_2
import app.access.b_2
import app.access.d_2
import java.util.concurrent.Executor

abstract class c_2 : d_2, b_2 {

    /**
     * Hands control to the deserializer, which reads back through this object.
     */
    override fun e(deserializer: a_2<*>): Any = deserializer.e(this)
    override fun m(
        descriptor: f_2,
        index: Int,
        deserializer: a_2<*>,
        previousValue: Any?
    ): Any? {
        // Decodes when deserializer.a().g() or j() is true. j() always returns true here, so the
        // else branch, which calls z() and returns null, runs only if a subclass overrides j() to
        // return false.
        return if (deserializer.a().g() || j()) {
            e(deserializer)
        } else {
            z()
            null
        }
    }

    override fun c(descriptor: f_2) {
    }
    /**
     * If M() returns a value of another type, the cast throws ClassCastException.
     */
    override fun s(enumDescriptor: f_2): Int = M() as Int
    override fun B(): String = M() as String
    override fun j(): Boolean = true
    override fun i(): Boolean = M() as Boolean
    override fun p(inlineDescriptor: f_2): d_2 = this
    override fun q(
        descriptor: f_2,
        index: Int,
        deserializer: a_2<*>,
        previousValue: Any?
    ): Any {
        return e(deserializer)
    }

    override fun F(descriptor: f_2, index: Int): Boolean = i()
    override fun D(descriptor: f_2, index: Int): Byte = y()
    override fun u(descriptor: f_2, index: Int): Short = A()
    override fun h(descriptor: f_2, index: Int): Int = w()
    override fun r(descriptor: f_2, index: Int): Long = g()
    override fun x(descriptor: f_2, index: Int): Char = k()
    override fun l(descriptor: f_2, index: Int): Double = E()
    override fun n(descriptor: f_2, index: Int): String = B()

    override fun t(descriptor: f_2, index: Int): Float = C()

    abstract override fun y(): Byte
    abstract override fun A(): Short
    abstract override fun w(): Int
    abstract override fun g(): Long
    override fun C(): Float = M() as Float
    override fun E(): Double = M() as Double
    override fun k(): Char = M() as Char
    override fun z() {
    }

    override fun o() {
    }

    open fun M(): Any {
        throw i_2("${this::class} can't retrieve untyped values")
    }

    override fun d(descriptor: f_2): b_2 {
        return this
    }

    abstract fun L(element: w_2)
    abstract fun J(executor: Executor, listener: y3.b_2<t3.d_2<*>?>?): c_2

    abstract fun K(listener: y3.b_2<t3.d_2<*>?>?): c_2

    abstract fun H(executor: Executor, listener: y3.a_2?): c_2

    abstract fun I(listener: y3.a_2?): c_2

    abstract fun G(taskResultResolver: t3.d_2<*>?): c_2

    abstract fun Q(
        sceneRoot: ViewGroup,
        transition: Transition,
        startValues: w_2,
        endValues: w_2
    ): Long

    abstract fun O(): Array<String>

    abstract fun S(fragment: Any?): Float

    abstract fun X(fragment: Any?, float: Float)

    abstract fun T(): Boolean

    abstract fun U(): Boolean

    abstract fun P(): Any?

    abstract fun N(): Exception

    abstract fun V(style: Int)

    abstract fun W(typeface: Typeface, style: Boolean)

    abstract fun R(): String
}
