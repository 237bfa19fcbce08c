/*
 * Builds a JoinErrorMapper from ServerConfig.domain and the given Context. It also offers KClass
 * extensions that return the Java class, or that return the boxed wrapper class in place of a JVM
 * primitive.
 */
package app.util.reflect

import android.content.Context
import app.audio.JoinErrorMapper
import config.server.ServerConfig
import kotlin.reflect.KClass

class ClassBridge(private val kind: Int) {
    fun createClient(context: Context): JoinErrorMapper {
        // Kind 1 and every other kind run the same constructor call, so the value of kind does not
        // change the result.
        return when (kind) {
            1 -> JoinErrorMapper(ServerConfig.domain, context)
            else -> JoinErrorMapper(ServerConfig.domain, context)
        }
    }

    companion object {
        val KClass<*>.toJavaClass: Class<*>
            get() = java

        /**
         * Example: Int::class.java is the primitive int, so this returns java.lang.Integer;
         * String::class is not primitive and is returned as it is.
         */
        val KClass<*>.toBoxedClass: Class<*>
            get() {
                val cls = java
                if (!cls.isPrimitive) return cls
                // Matches the JVM primitive names, including void, which maps to Void; the else
                // branch returns cls unchanged.
                return when (cls.name) {
                    "boolean" -> Boolean::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "int" -> Int::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "void" -> Void::class.java
                    else -> cls
                }
            }
    }
}
