/*
 * Builds the message from the failure type and its cause. For example, NETWORK with an
 * HttpException of 503 gives "Login error: NETWORK 503", and a missing cause prints "null".
 */
package net.evvotec.anymeeting.ui.model.auth

import retrofit2.HttpException

class LoginError(
    val type: Type,
    exception: Exception?
) : Exception(
    "Login error: $type ${
        when (exception) {
            null -> null
            is HttpException -> exception.code()
            else -> exception.javaClass.simpleName
        }
    }",
    exception
) {

    enum class Type {
        AUTH, NETWORK, UNKNOWN
    }
}
