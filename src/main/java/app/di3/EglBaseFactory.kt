package app.di3

import am.webrtc.EglBase
import app.util.reflect.ClassBridge
import j6.r0_2

/**
 * Has no providers; both branches create their value directly.
 */
class EglBaseFactory(
    private val module: ClassBridge,
    val providerId: Int
) : o5.a_2<Any> {

    override fun get(): Any = when (providerId) {
        // Each call creates a new EglBase. Sharing one depends on the scope this is bound in.
        0 -> EglBase.create()
        else -> r0_2.b()
    }
}
