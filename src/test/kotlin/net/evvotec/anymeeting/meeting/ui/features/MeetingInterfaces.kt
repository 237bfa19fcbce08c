/*
 * Fakes any interface with a java.lang.reflect.Proxy whose handler answers by method name. A value
 * given in liveData wins. A method returning LiveData gets one MutableLiveData kept per name in
 * made. Every other call is appended to calls and answered with false, 0, 0L, Unit or null, chosen
 * by its return type.
 */
package net.evvotec.anymeeting.meeting.ui.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * The meeting component's interfaces (MeetingViewModel, MeetingStateStore) as the panels see them:
 * each getter returns the value given for it (a fresh MutableLiveData otherwise), each other
 * call is recorded as "name(args)".
 */
class MeetingInterfaces(private val liveData: Map<String, Any?> = emptyMap()) {
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val made = mutableMapOf<String, LiveData<*>>()

    inline fun <reified T> create(): T = create(T::class.java)

    fun <T> create(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        val shown = args.orEmpty().filterNot { it is kotlin.coroutines.Continuation<*> }
        when {
            method.name in liveData -> liveData[method.name]
            // getOrPut hands back the same instance on every call of that name, so a value a test
            // posts reaches every later observer of that getter.
            LiveData::class.java.isAssignableFrom(method.returnType) -> made.getOrPut(method.name) { MutableLiveData<Any>() }
            else -> {
                // Suspend calls have their trailing Continuation dropped first, so a call f(1,
                // "a") is recorded as "f(1, a)".
                calls += "${method.name}(${shown.joinToString()})"
                when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Long.TYPE -> 0L
                    else -> if (method.returnType == Object::class.java) Unit else null
                }
            }
        }
    })
}
